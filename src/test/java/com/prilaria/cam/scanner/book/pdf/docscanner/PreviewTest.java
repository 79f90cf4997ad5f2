/*
 * Exercises the Preview screen opened from the document list. It covers the page list in numeric
 * order with pager titles such as 2/3, Back and Up closing the page view and then leaving the
 * document, read mode's web view with tap-to-hide action bar, drag reordering, rename, and
 * deleting a document or a page. A document whose pages vanished is dropped on resume. Pages are
 * told apart by the colour makeDoc draws them in, so every order check reads colours.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Open a document; pages, pager, read mode, reorder, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends PreviewHarness {

	private View details() {
		return activity.findViewById(R.id.details_layout);
	}

	/**
	 * The document list is the DocumentInbox fragment in content_frame.
	 */
	private boolean listShown() {
		return shown() instanceof DocumentInbox;
	}

	@Test
	public void openShowsPagesInOrderAndPagerWithTitles() throws Exception {
		// Listed by number, pages 2, 9 and 10 come out blue, green and red. That is numeric order,
		// not the text order of the file names.
		makeDoc("Bills", 120, 160, 10, 9, 2); // colours: 10 red, 9 green, 2 blue
		open("Bills");
		ListView list = pageList();
		assertEquals("Bills", title());
		assertEquals(3, list.getAdapter().getCount());
		int[] expected = { Color.BLUE, Color.GREEN, Color.RED };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("" + (i + 1), ((TextView) row.findViewById(R.id.pageno)).getText().toString());
			assertEquals(expected[i], rowColour(list, i));
		}

		tapPage(1);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, details().getVisibility());
		// Tapping row 1 opens the pager on item 1. The title counts from one, so it reads 2/3.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", title());
		pager.setCurrentItem(2);
		idle();
		assertEquals("3/3", title());

		// Back closes the page view, then leaves the document.
		preview.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, details().getVisibility());
		assertEquals("Bills", title());
		tapPage(0);
		assertEquals("1/3", title());
		// The first Up hides the page view as Back did, and a second Up returns to the document
		// list.
		up();
		assertEquals(View.INVISIBLE, details().getVisibility());
		assertTrue(shown() instanceof Preview);
		up();
		assertTrue(listShown());
	}

	@Test
	public void readModeShowsEditedPagesAndTapTogglesActionBar() throws Exception {
		File doc = makeDoc("Read", 120, 160, 5, 1);
		open("Read");
		select("viewmode");
		MyWebView web = (MyWebView) activity.findViewById(R.id.WebView);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.INVISIBLE, pageList().getVisibility());
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Read mode loads one HTML page naming each edited file. Page_1 must come before Page_5
		// although it was written second.
		int first = html.indexOf(new File(doc, "Edited/Page_1.jpg").getPath());
		int second = html.indexOf(new File(doc, "Edited/Page_5.jpg").getPath());
		assertTrue(first > 0 && second > first);

		tap(web);
		assertFalse(activity.getSupportActionBar().isShowing());
		tap(web);
		assertTrue(activity.getSupportActionBar().isShowing());

		select("editmode");
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, pageList().getVisibility());
	}

	/**
	 * A down and an up 50 ms apart make a tap. Idling past the double-tap timeout lets it count as
	 * a single tap rather than waiting for a second one.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void dragMovesPageFilesAndListShowsNewOrder() throws Exception {
		File doc = makeDoc("Order", 120, 160, 1, 2, 3); // red, green, blue
		open("Order");
		DragSortListView list = (DragSortListView) pageList();
		// The drop listener is read from the list's private field and called directly, as the end
		// of a drag would call it.
		DragSortListView.DropListener drop = ReflectionHelpers.getField(list, "mDropListener");
		// Moving position 0 to 2 shifts the other pages up. The files are renamed on disk, so
		// Page_1 is green, Page_2 blue and Page_3 red in all three folders.
		drop.drop(0, 2);
		idle();
		int[] expected = { Color.GREEN, Color.BLUE, Color.RED };
		for (int i = 0; i < 3; i++) {
			for (String type : new String[] { "Original", "Edited", "Thumbnail" }) {
				assertEquals(type + (i + 1), expected[i],
						colourOf(BitmapFactory.decodeFile(new File(doc, type + "/Page_" + (i + 1) + ".jpg").getPath())));
			}
			assertEquals(expected[i], rowColour(list, i));
		}
		// Moving position 2 back to 0 puts red then green at the top again.
		drop.drop(2, 0); // and back up
		idle();
		assertEquals(Color.RED, rowColour(list, 0));
		assertEquals(Color.GREEN, rowColour(list, 1));
	}

	@Test
	public void renameMovesFolderAndTitleFollowsEmptyRefused() throws Exception {
		makeDoc("Draft", 120, 160, 1);
		makeDoc("Taken", 120, 160, 1, 2);
		open("Draft");
		select("Rename");
		// Blank input is refused with a toast, and the Draft folder stays where it was.
		answer("   ");
		assertEquals("empty string not allowed", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Global.APP_FOLDER, "Draft").isDirectory());

		// another document's name is refused, and the screen stays on this one
		select("Rename");
		answer("Taken");
		assertEquals("rename failed", ShadowToast.getTextOfLatestToast());
		assertEquals("Draft", Global.globalObj.DOC_FOLDER);
		assertEquals(1, pageList().getAdapter().getCount());

		select("Rename");
		// A free name moves the folder. The title shows the name in capitals, and the list still
		// has its single page.
		answer("Tax 2024");
		assertFalse(new File(Global.APP_FOLDER, "Draft").exists());
		assertTrue(new File(Global.APP_FOLDER, "Tax 2024/Edited/Page_1.jpg").exists());
		assertEquals("Tax 2024", Global.globalObj.DOC_FOLDER);
		assertEquals("TAX 2024", title());
		assertEquals(1, pageList().getAdapter().getCount());
	}

	@Test
	public void deleteAsksThenRemovesDocument() throws Exception {
		File doc = makeDoc("Old", 120, 160, 1, 2);
		open("Old");
		select("Delete");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure, want to delete this document?", shadowOf(ask).getMessage().toString());
		// Cancelling keeps the document. Confirming deletes its folder and returns to an empty
		// document list.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(doc.exists());
		select("Delete");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(doc.exists());
		assertTrue(listShown());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_items).getVisibility());
	}

	@Test
	public void deletePageRemovesItsFilesAndShowsPageBefore() throws Exception {
		File doc = makeDoc("Three", 120, 160, 1, 2, 3);
		open("Three");
		// Page 2's files go from all three folders and Page_3 keeps its name. The view moves to
		// the page before, item 0 of 2.
		tapPage(1);
		select("DeletePage");
		for (String type : new String[] { "Original", "Edited", "Thumbnail" }) {
			assertFalse(new File(doc, type + "/Page_2.jpg").exists());
			assertTrue(new File(doc, type + "/Page_3.jpg").exists());
		}
		assertEquals("1/2", title());
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(2, pageList().getAdapter().getCount());
		// The first page has none before it: the new first page shows.
		select("DeletePage");
		assertEquals("1/1", title());
		// Deleting page 1 leaves only the blue page that was written as Page_3.
		assertEquals(Color.BLUE, rowColour(pageList(), 0));
	}

	@Test
	public void deletingLastPageRemovesDocument() throws Exception {
		File doc = makeDoc("Single", 120, 160, 7);
		open("Single");
		tapPage(0);
		// Removing the only page deletes the whole document folder and leaves Preview for the
		// list.
		select("DeletePage");
		assertFalse(doc.exists());
		assertTrue(listShown());
	}

	@Test
	public void documentWhosePagesWentIsRemovedOnResume() throws Exception {
		File doc = makeDoc("Gone", 120, 160, 1);
		open("Gone");
		// Removing only the Thumbnail folder under the open screen is enough for the next resume
		// to delete the document and return to the list.
		Global.deleteDirectory(new File(doc, "Thumbnail"));
		controller.pause().resume();
		idle();
		assertFalse(doc.exists());
		assertTrue(listShown());
	}
}
