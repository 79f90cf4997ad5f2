/*
 * Robolectric tests for exporting a document: saving, sharing and opening its PDF, mailing it to a
 * stored address, sharing one page with other apps or the gallery, and the PDF page size setting.
 * They build on PreviewHarness, whose makeDoc, open, select, answer, tapPage and up drive the
 * preview activity. Each test writes page images, chooses menu entries by title, then reads the
 * resulting PDF with the com.lowagie PdfReader or inspects the intents and toasts Robolectric
 * records. Shared files are expected as FileProvider content URIs, which providerUri rebuilds from
 * the external-storage path.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** PDF export and sharing, email to myself, share a page, save to gallery, settings. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest extends PreviewHarness {

	/**
	 * PDFs are written to a fixed folder under external storage, named after the document.
	 */
	private static File pdf(String doc) {
		return new File(Environment.getExternalStorageDirectory(), "SmartScan/" + doc + ".pdf");
	}

	/**
	 * Pops the next recorded started intent from the activity, or null if none; each call consumes
	 * one.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Builds the URI from the path relative to external storage, encoded with slashes kept. For
	 * example, root/Dir/Report.pdf becomes .../fileprovider/external/Dir/Report.pdf. Canonical
	 * paths keep the prefix cut exact, and an IOException becomes an assertion failure.
	 */
	private static Uri providerUri(File f) {
		try {
			String root = Environment.getExternalStorageDirectory().getCanonicalPath();
			return Uri.parse("content://com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider/external/"
					+ Uri.encode(f.getCanonicalPath().substring(root.length() + 1), "/"));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * PdfReader numbers pages from 1, and sizes are compared within half a point.
	 */
	private static void assertPages(File f, int pages, Rectangle size) throws Exception {
		PdfReader reader = new PdfReader(f.getPath());
		assertEquals(pages, reader.getNumberOfPages());
		for (int i = 1; i <= pages; i++) {
			assertEquals(size.getWidth(), reader.getPageSize(i).getWidth(), 0.5f);
			assertEquals(size.getHeight(), reader.getPageSize(i).getHeight(), 0.5f);
		}
		reader.close();
	}

	@Test
	public void savesSharesAndOpensPdfOnePagePerEditedImage() throws Exception {
		makeDoc("Report", 300, 400, 1, 2, 3);
		open("Report");
		select("Save as PDF");
		assertEquals("saved as " + pdf("Report").getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertPages(pdf("Report"), 3, com.lowagie.text.PageSize.A4);

		select("Share PDF");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		assertEquals(providerUri(pdf("Report")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		select("Open PDF");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(providerUri(pdf("Report")), view.getData());
		assertEquals("application/pdf", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// a PDF that cannot be written is reported, and nothing is shared
		pdf("Report").delete();
		// A directory at the PDF's path makes writing fail.
		pdf("Report").mkdir();
		select("Share PDF");
		assertEquals("failed to create PDF", ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	@Test
	public void pagesAreFittedToWidthOrHeightAndCentredEachOnItsOwnPage() throws Exception {
		makeDoc("Mixed", 300, 400, 1, 2); // fit the width: 595 x 793.33
		// The 100 x 400 page is the tall one checked as the third page. The two 400 x 100 pages,
		// fitted to the width, become 595 x 148.75 each.
		TestDocs.writePage(new File(Global.APP_FOLDER + "/Mixed/Edited/Page_3.jpg"), 100, 400, android.graphics.Color.RED);
		TestDocs.writePage(new File(Global.APP_FOLDER + "/Mixed/Edited/Page_4.jpg"), 400, 100, android.graphics.Color.RED);
		TestDocs.writePage(new File(Global.APP_FOLDER + "/Mixed/Edited/Page_5.jpg"), 400, 100, android.graphics.Color.RED);
		open("Mixed");
		select("Save as PDF");
		PdfReader reader = new PdfReader(pdf("Mixed").getPath());
		assertEquals(5, reader.getNumberOfPages()); // two short pages would fit on one sheet
		String first = new String(reader.getPageContent(1));
		String third = new String(reader.getPageContent(3));
		reader.close();
		// The image is placed by a matrix whose scale terms are its fitted width and height: 595
		// by 300 x 595 / 400 x... that is 400 x 595 / 300, about 793.33.
		assertTrue(first, first.contains("595 0 0 793.33"));
		// Too tall for the width: fitted to the height (842), 210.5 wide, centred at x = 192.25.
		assertTrue(third, third.contains("210.5 0 0 842 192.25"));
	}

	@Test
	public void emailAsksAddressOnceRefusesInvalidThenMailsPdf() throws Exception {
		makeDoc("Letter to bank", 300, 400, 1);
		open("Letter to bank");
		select("Email to Myself");
		for (String bad : new String[] { "me@home", "me.example.com", "me@example.c" }) {
			answer(bad);
			assertNull(bad, started());
			select("Email to Myself");
		}
		answer("me@example.com");
		assertEquals("me@example.com", activity.getSharedPreferences("Settings", 0).getString("shareemail", null));
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "me@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Letter to bank", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(providerUri(pdf("Letter to bank")), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// The address is kept: the next time mails at once.
		select("Email to Myself");
		// The latest dialog not showing proves no prompt was raised the second time.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("me@example.com", started().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void settingsShowsAndChangesTheEmailAddress() throws Exception {
		makeDoc("Receipt", 300, 400, 1);
		open("Receipt");
		select("Email to Myself");
		answer("me@example.com");
		up();
		select(shown(), "Settings");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started()).setup().get();
		EditTextPreference email = (EditTextPreference) settings.findPreference("shareemail");
		assertEquals("me@example.com", email.getSummary());
		for (String typed : new String[] { "  ", " you@example.org " }) {
			settings.getListView().performItemClick(null, 2, 2);
			assertEquals("me@example.com", email.getEditText().getText().toString());
			email.getEditText().setText(typed);
			((android.app.AlertDialog) email.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals("empty string not allowed", ShadowToast.getTextOfLatestToast());
		assertEquals("you@example.org", email.getSummary());

		open("Receipt");
		select("Email to Myself");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("you@example.org", started().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void sharePageOffersAppsAndSaveToGalleryWhichStoresCopy() throws Exception {
		// A fake app is registered for image/jpeg SEND, so the chooser must offer it alongside the
		// gallery entry. tapPage(1) selects the second page, Page_8.
		File doc = makeDoc("Photos", 300, 400, 4, 8);
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.chat";
		app.activityInfo.name = "com.example.chat.Send";
		app.nonLocalizedLabel = "Chat";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), app);
		open("Photos");
		tapPage(1);
		select("SharePage");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File page = new File(doc, "Edited/Page_8.jpg");
		java.util.List<Intent> targets = new java.util.ArrayList<>();
		targets.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
		for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			targets.add((Intent) p);
		}
		Intent toApp = null, gallery = null;
		// Chooser targets are found by component: the fake app by package name, the gallery by
		// activity class.
		for (Intent t : targets) {
			if (t.getComponent().getPackageName().equals("com.example.chat")) {
				toApp = t;
			} else if (t.getComponent().getClassName().equals(SaveToGalleryActivity.class.getName())) {
				gallery = t;
			}
		}
		assertEquals("com.example.chat.Send", toApp.getComponent().getClassName());
		assertEquals(providerUri(page), toApp.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Save to gallery", ((android.content.pm.LabeledIntent) gallery).getNonLocalizedLabel());

		org.robolectric.android.controller.ActivityController<SaveToGalleryActivity> save =
				Robolectric.buildActivity(SaveToGalleryActivity.class, new Intent(gallery));
		ShadowContentResolver resolver = shadowOf(save.get().getContentResolver());
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// The test's first gallery item gets id 1.
		resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), copy);
		// The activity saves during onCreate and finishes. It makes one insert named after the
		// page, and its written bytes decode to the page's colour.
		assertTrue(save.create().get().isFinishing());
		assertEquals("Saved to gallery", ShadowToast.getTextOfLatestToast());
		assertEquals(1, resolver.getInsertStatements().size());
		assertEquals("Page_8.jpg", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertEquals(android.graphics.Color.GREEN, colourOf(android.graphics.BitmapFactory.decodeByteArray(copy.toByteArray(), 0, copy.size())));
	}

	@Test
	public void pageSizeChosenInSettingsIsNextPdfsPageSize() throws Exception {
		makeDoc("Sized", 300, 400, 1, 2);
		start();
		select(shown(), "Settings");
		Intent opened = started();
		assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
		ListPreference size = (ListPreference) settings.findPreference("pdfpagesize");
		assertEquals("A4", size.getValue());
		settings.getListView().performItemClick(null, 0, 0);
		((android.app.AlertDialog) size.getDialog()).getListView().performItemClick(null, 2, 2); // Letter
		idle();
		size.getDialog().dismiss(); // the choice dismisses it by a post to its window, which Robolectric does not run
		idle();
		assertEquals("Letter", PreferenceManager.getDefaultSharedPreferences(activity).getString("pdfpagesize", null));

		open("Sized");
		select("Save as PDF");
		assertPages(pdf("Sized"), 2, com.lowagie.text.PageSize.LETTER);
	}

	@Test
	public void everySettingsPageSizeGivesItsPdfSize() throws Exception {
		makeDoc("Sizes", 300, 400, 1);
		open("Sizes");
		String[] names = { "A5", "Legel", "Tabloid", "Postcard" };
		Rectangle[] sizes = { com.lowagie.text.PageSize.A5, com.lowagie.text.PageSize.LEGAL,
				com.lowagie.text.PageSize.TABLOID, com.lowagie.text.PageSize.POSTCARD };
		String[] values = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.pdfpagesizes);
		// Each name must exist among the setting's values. Saving again overwrites the same file,
		// which then has that size.
		for (int i = 0; i < names.length; i++) {
			assertTrue(java.util.Arrays.asList(values).contains(names[i]));
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pdfpagesize", names[i]).commit();
			select("Save as PDF");
			assertPages(pdf("Sizes"), 1, sizes[i]);
		}
	}
}
