/*
 * Runs PreviewFragment2 in MainActivity under the sw600dp qualifier, with Receipts set as the
 * current document. It renames that document through the title in the action bar's custom view. A
 * name another document already has is refused with a toast and leaves DOC_FOLDER unchanged. A
 * free name moves the folder and updates both DOC_FOLDER and the title.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The other version's tablet preview shows its title bar and renames to the typed name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class PreviewFragment2Test {

	@Test
	public void renameFromTitleBarKeepsTypedName() throws Exception {
		Global.globalObj = null;
		Global.getInstance(RuntimeEnvironment.getApplication());
		TestDocs.makeDoc("Receipts", 1_000_000L, 1L);
		TestDocs.makeDoc("Taken", 500_000L, 1L);
		// DOC_FOLDER is set before the fragment is added, so the fragment opens on Receipts.
		Global.globalObj.DOC_FOLDER = "Receipts";
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// commitNow attaches the fragment at once, and settle then runs the work it queued.
		a.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame2, new PreviewFragment2()).commitNow();
		TestDocs.settle();

		TextView title = (TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.title_str);
		// Before any rename the title shows the name upper-cased with a space on each side. After
		// a rename it shows the typed name as entered.
		assertEquals(" RECEIPTS ", title.getText().toString());
		// another document's name is refused
		rename(title, "Taken");
		assertEquals("rename failed", ShadowToast.getTextOfLatestToast());
		assertEquals("Receipts", Global.globalObj.DOC_FOLDER);
		rename(title, "Tax 2024");

		assertTrue(new File(Global.APP_FOLDER, "Tax 2024/Edited/Page_1.jpg").exists());
		assertEquals("Tax 2024", Global.globalObj.DOC_FOLDER);
		assertEquals("Tax 2024", title.getText().toString());
	}

	/**
	 * Clicking the title opens the rename dialog. The name is typed into its text field and
	 * confirmed, and pending work is settled.
	 */
	private static void rename(TextView title, String name) {
		title.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		TestDocs.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestDocs.settle();
	}
}
