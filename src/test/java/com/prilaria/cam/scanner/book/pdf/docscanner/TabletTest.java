/*
 * Drives MainActivity on a 1024 x 768 dp screen, where the document list sits beside the open
 * document, a PreviewTab in content_frame2. The tests check how the list, page list, pager, action
 * bar and menus follow one another. Each test resets the shared state and makes AsyncTasks run at
 * once, then writes documents with TestDocs and builds the activity. Menu items come from a
 * freshly built MenuBuilder and go back through onMenuItemSelected. Dialogs are answered through
 * Robolectric's latest AlertDialog, and after each action TestDocs.settle waits until the page
 * images have loaded.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.lowagie.text.pdf.PdfReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** On a screen of at least 600dp the document list and the open document side by side. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp")
public class TabletTest {
	/**
	 * The activity under test, set by startEmpty; the helpers below assume start or startEmpty has
	 * run first.
	 */
	MainActivity a;

	@Before
	public void reset() {
		// globalObj is static and outlives a test, so it is cleared before getInstance to keep an
		// earlier test's DOC_FOLDER and page out of this one.
		Global.globalObj = null;
		Global.getInstance(RuntimeEnvironment.getApplication());
		// DATA_PATH is static too, so it is pointed again at this test's external storage; the OCR
		// test puts its tessdata folder under it.
		MainActivity.DATA_PATH = android.os.Environment.getExternalStorageDirectory() + "/SmartScanDocScanner/";
		// execute then runs doInBackground on the calling thread, so only the posted result waits
		// for the main looper to be idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// FileProvider keeps its roots for the process; each test has its own external storage.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	/** DocB (3 pages) is newer than DocA (2 pages). */
	void start() throws Exception {
		// The folder dates are 1,000,000 ms for DocA and 2,000,000 ms for DocB, so DocB is newest
		// and is expected at row 0 and open. The page numbers give Page_1.jpg to Page_2.jpg for
		// DocA and Page_1.jpg to Page_3.jpg for DocB.
		TestDocs.makeDoc("DocA", 1_000_000L, 1L, 2L);
		TestDocs.makeDoc("DocB", 2_000_000L, 1L, 2L, 3L);
		startEmpty();
	}

	void startEmpty() {
		// setup takes the activity through create, start, resume and visible; idle then lets
		// posted work and image loads finish.
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	static void idle() {
		TestDocs.settle();
	}

	@After
	public void settle() {
		// Also run after every test, so no loader thread or posted task of this test is still at
		// work when the next test resets the shared state.
		idle();
	}

	ListView docList() {
		return (ListView) a.findViewById(R.id.listView1);
	}

	String row(int pos) {
		// Asks the adapter for a fresh row, with no recycled view, so the row can be read whether
		// or not the ListView has laid it out. The result is "name pages", e.g. "DocA 2 Pages".
		View row = docList().getAdapter().getView(pos, null, docList());
		return ((TextView) row.findViewById(R.id.docname)).getText() + " " + ((TextView) row.findViewById(R.id.no_of_pages)).getText();
	}

	PreviewTab doc() {
		// Gives null when no document is shown (see noDocumentsHidesDocumentSide), and pages()
		// then fails with a NullPointerException.
		return (PreviewTab) a.getSupportFragmentManager().findFragmentById(R.id.content_frame2);
	}

	ListView pages() {
		return (ListView) doc().getView().findViewById(R.id.page_list_edit);
	}

	/** The item of that title from the menu the two sides build, picked as the action bar does. */
	MenuItem item(String title) {
		// A new menu is built on every call, so an item's presence reflects the screen at this
		// moment, e.g. Crop only while a page is open in the pager.
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return find(menu, title);
	}

	void select(String title) {
		MenuItem it = item(title);
		assertNotNull(title, it);
		// Goes back through the activity with the options panel feature, the route an action bar
		// tap takes, so fragments get the item as well.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it);
		idle();
	}

	/**
	 * Depth first through submenus, in menu order, with the first match winning. If a submenu
	 * holds the title, its item is returned, not the parent. Gives null when nothing matches;
	 * contentEquals also matches titles that are not Strings.
	 */
	static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem it = menu.getItem(i);
			MenuItem sub = it.hasSubMenu() ? find(it.getSubMenu(), title) : null;
			if (title.contentEquals(it.getTitle()) || sub != null) {
				return sub != null ? sub : it;
			}
		}
		return null;
	}

	/** Types text into the latest dialog's field (when given) and presses its positive button. */
	static void answer(String text) {
		// Only the most recently shown AlertDialog is answered. The text goes into the first
		// EditText found depth first in its custom view, and with null the dialog is only
		// confirmed, as for Delete or a list choice.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			TestDocs.find(shadowOf(dialog).getView(), EditText.class).setText(text);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	Intent next() {
		// Each call takes the intent off Robolectric's queue, so a later call gives the next one,
		// or null when none was started.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void startShowsNewestBesideListAndTapShowsAnother() throws Exception {
		start();
		assertEquals(2, docList().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.content_frame2).getVisibility());
		assertEquals("DocB", Global.globalObj.DOC_FOLDER);
		assertEquals(3, pages().getAdapter().getCount());

		// Row 1 is DocA, since the newer DocB is at row 0.
		docList().performItemClick(null, 1, 0);
		idle();
		assertEquals("DocA", Global.globalObj.DOC_FOLDER);
		assertEquals(2, pages().getAdapter().getCount());
	}

	@Test
	public void noDocumentsHidesDocumentSide() {
		startEmpty();
		assertEquals(View.GONE, a.findViewById(R.id.content_frame2).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_items).getVisibility());
		assertNull(doc());
	}

	@Test
	public void searchFiltersListAndCloseShowsAll() throws Exception {
		start();
		SearchView search = (SearchView) item("Search").getActionView();
		search.setIconified(false);
		// The lower-case query still finds DocA, so the filter ignores case; true submits the
		// query.
		search.setQuery("doca", true);
		// the list view itself is told of the change, not only its adapter
		assertEquals(1, docList().getCount());
		assertEquals("DocA 2 Pages", row(0));
		assertEquals(View.GONE, a.findViewById(R.id.fabBtn).getVisibility());

		// The query is cleared before the view is iconified; then both rows and the add button
		// come back.
		search.setQuery("", false);
		search.setIconified(true);
		assertEquals(2, docList().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fabBtn).getVisibility());
	}

	@Test
	public void pageOpensInPagerAndUpReturns() throws Exception {
		start();
		// Position 1 is page 2 of DocB's 3 pages, which gives the title "2/3".
		pages().performItemClick(null, 1, 0);
		idle();
		View details = doc().getView().findViewById(R.id.details_layout);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals(1, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2/3", a.getSupportActionBar().getTitle().toString());
		assertNotNull(item("Crop"));
		// While the pager is open the list side is hidden and the page menu (Crop) replaces the
		// document menu.
		assertEquals(View.GONE, a.findViewById(R.id.content_frame1).getVisibility());

		// A single home item stands for the Up arrow. Afterwards the details layout is INVISIBLE,
		// not GONE, and the list and Delete return.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new MenuBuilder(a).add(0, android.R.id.home, 0, "Up"));
		idle();
		assertEquals(View.INVISIBLE, details.getVisibility());
		assertNotNull(item("Delete"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.content_frame1).getVisibility());
	}

	@Test
	public void customBarTogglesReadEditAndRenamesUpperCase() throws Exception {
		start();
		// the bar is set on the action bar, not only built
		View bar = a.getSupportActionBar().getCustomView();
		assertNotNull(bar);
		TextView title = (TextView) bar.findViewById(R.id.title_str);
		// The document name is shown in upper case with a space on each side.
		assertEquals(" DOCB ", title.getText().toString());

		View toggle = bar.findViewById(R.id.show_option);
		toggle.performClick();
		assertEquals(View.VISIBLE, doc().getView().findViewById(R.id.WebView).getVisibility());
		assertEquals(View.INVISIBLE, pages().getVisibility());
		toggle.performClick();
		assertEquals(View.VISIBLE, pages().getVisibility());

		// Tapping the title opens a rename dialog; answer types "my scan" and confirms.
		title.performClick();
		answer("my scan");
		// the folder and the name the screen goes on with are both upper case
		assertTrue(new File(Global.APP_FOLDER, "MY SCAN/Edited/Page_3.jpg").exists());
		assertEquals("MY SCAN", Global.globalObj.DOC_FOLDER);
		assertEquals("MY SCAN", title.getText().toString());
	}

	@Test
	public void listFollowsRenameDeleteAndNewDocument() throws Exception {
		start();
		// Renaming to the name of the other document is expected to leave DocB open under its own
		// name.
		select("Rename");
		answer("DocA");
		assertEquals("DocB", Global.globalObj.DOC_FOLDER);
		select("Rename");
		answer("Receipts");
		assertTrue(new File(Global.APP_FOLDER, "Receipts").isDirectory());
		// Renamed, the document keeps row 0 and its 3 pages.
		assertEquals("Receipts 3 Pages", row(0));

		select("Delete");
		// Confirms the delete. DocA, the only one left, is then opened with its 2 pages.
		answer(null);
		assertFalse(new File(Global.APP_FOLDER, "Receipts").exists());
		assertEquals(1, docList().getCount());
		assertEquals("DocA", Global.globalObj.DOC_FOLDER);
		assertEquals(2, pages().getAdapter().getCount());

		a.findViewById(R.id.fabBtn).performClick();
		Intent camera = next();
		assertEquals(AndroidCamera.class.getName(), camera.getComponent().getClassName());
		// The new folder name is chosen before the camera screen runs. The test writes the folder
		// itself, since no camera runs, and then returns RESULT_OK.
		assertEquals("NewDoc00", Global.globalObj.DOC_FOLDER);
		TestDocs.makeDoc("NewDoc00", System.currentTimeMillis(), 9L);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		// Dated now, the new document is newest and comes first; one page is shown as "1 Page", in
		// the singular.
		assertEquals("NewDoc00 1 Page", row(0));
		assertEquals(1, pages().getAdapter().getCount());
	}

	@Test
	public void pageActionsEditAndDeletePage() throws Exception {
		start();
		pages().performItemClick(null, 1, 0);
		idle();
		select("Crop");
		assertEquals(PerspectiveCrop.class.getName(), next().getComponent().getClassName());
		// pageno is the 1-based number of the tapped page, 2. The bitmap is that page's image, 120
		// pixels wide as TestDocs writes it.
		assertEquals(2L, Global.globalObj.pageno);
		assertEquals(120, Global.globalObj.getBitmap().getWidth());

		select("DeletePage");
		// The page's thumbnail file is removed. The pager then shows "1/2" and the list row counts
		// 2 pages.
		assertFalse(new File(Global.APP_FOLDER, "DocB/Thumbnail/Page_2.jpg").exists());
		assertEquals(2, pages().getAdapter().getCount());
		assertEquals("1/2", a.getSupportActionBar().getTitle().toString());
		assertEquals("DocB 2 Pages", row(0));
	}

	@Test
	public void pdfItemsSaveAndOpenTheDocument() throws Exception {
		start();
		select("Save as PDF");
		// The PDF goes to SmartScan under external storage, named after the document, with one PDF
		// page per image (3 here).
		File pdf = new File(android.os.Environment.getExternalStorageDirectory(), "SmartScan/DocB.pdf");
		assertEquals("saved as " + pdf.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertEquals(3, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());

		select("Open PDF");
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// A content URI, served through FileProvider, which is why reset clears its cache.
		assertEquals("content", view.getData().getScheme());

		// a PDF that cannot be written is reported, and not opened
		pdf.delete();
		// A directory in the PDF's place makes the file impossible to write.
		pdf.mkdir();
		select("Open PDF");
		assertEquals("failed to create PDF", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void ocrItemsOpenExtractScreens() throws Exception {
		// An empty eng.traineddata is written under DATA_PATH/tessdata before the activity starts;
		// with it the OCR items are expected to open their screens.
		new File(MainActivity.DATA_PATH, "tessdata").mkdirs();
		new File(MainActivity.DATA_PATH, "tessdata/eng.traineddata").createNewFile();
		start();
		select("OCR (All Pages)");
		assertEquals(MultiExtractResult.class.getName(), next().getComponent().getClassName());

		pages().performItemClick(null, 0, 0);
		idle();
		select("OCR");
		// With that one file present, the choice dialog lists one entry; answer confirms it.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		answer(null);
		Intent ocr = next();
		assertEquals(ExtractResult.class.getName(), ocr.getComponent().getClassName());
		// Page 1's Edited image, the page tapped at position 0, is expected. Both paths are made
		// absolute before comparing.
		assertEquals(new File(Global.APP_FOLDER, "DocB/Edited/Page_1.jpg").getAbsolutePath(),
				new File(ocr.getStringExtra("image-path")).getAbsolutePath());
	}

	@Test
	public void listMenuItemsFromDocumentSide() throws Exception {
		start();
		// These items belong to the list side but are still reached while a document is shown.
		// Billing answers unpaid here, so the purchase toast is expected.
		select("Remove Ad");
		assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
		select("Buy pro");
		assertEquals("market://details?id=com.prilaria.cam.scanner.book.pdf.docscanner.pro", next().getDataString());
		select("Rate us");
		assertEquals("market://details?id=com.prilaria.cam.scanner.book.pdf.docscanner", next().getDataString());
		select("Settings");
		assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
	}
}
