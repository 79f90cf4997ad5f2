/*
 * Starts MainActivity over documents written by TestDocs and checks the document list. It covers
 * the empty view when there are none, newest-first order, page-count wording, date shape and
 * thumbnail, and filtering through the search field. Every test goes through start(), which runs
 * AsyncTask bodies inline so the list is filled before any assertion reads it.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The start shows the document list; search filters it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Overriding the executor runs AsyncTask bodies on the calling thread, and idling the main
	 * looper then delivers their results. Together they make sure the document list is loaded and
	 * bound by the time the activity is returned.
	 */
	private MainActivity start() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Builds a fresh row from the adapter at pos, so it works whether or not the ListView has laid
	 * out any children.
	 */
	private static String rowText(ListView list, int pos, int id) {
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void startWithNoDocumentsShowsEmptyView() {
		MainActivity a = start();
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_items).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.listView1).getVisibility());
	}

	@Test
	public void startListsDocumentsNewestFirst() throws Exception {
		// Newer is given the larger value and must be listed first. Its two trailing page numbers
		// give "2 Pages", while Older's single one gives "1 Page".
		TestDocs.makeDoc("Older", 1_000_000L, 5L);
		TestDocs.makeDoc("Newer", 2_000_000L, 7L, 3L);
		MainActivity a = start();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Newer", rowText(list, 0, R.id.docname));
		assertEquals("2 Pages", rowText(list, 0, R.id.no_of_pages));
		assertEquals("1 Page", rowText(list, 1, R.id.no_of_pages));
		// Only the shape of the date is checked: a two-digit day, a month word, a four-digit year,
		// a time and a trailing word.
		assertTrue(rowText(list, 0, R.id.date).matches("\\d\\d \\w+ \\d{4} \\d\\d:\\d\\d \\w+"));
		View row = list.getAdapter().getView(0, null, list);
		BitmapDrawable thumb = (BitmapDrawable) ((android.widget.ImageView) row.findViewById(R.id.docimg)).getDrawable();
		assertEquals(120, thumb.getBitmap().getWidth());
	}

	@Test
	public void searchFiltersByNameAndCloseShowsAll() throws Exception {
		TestDocs.makeDoc("Invoice March", 1_000_000L, 1L);
		TestDocs.makeDoc("Letter", 2_000_000L, 1L);
		MainActivity a = start();
		SearchView search = TestDocs.find(a.getWindow().getDecorView(), SearchView.class);
		assertNotNull(search);
		ListView list = (ListView) a.findViewById(R.id.listView1);

		// The search view is expanded first, as a user would. Submitting "invoice" then matches
		// "Invoice March" regardless of case, and fabBtn is hidden while the search is open.
		search.setIconified(false);
		search.setQuery("invoice", true);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Invoice March", rowText(list, 0, R.id.docname));
		assertEquals(View.GONE, a.findViewById(R.id.fabBtn).getVisibility());

		// Clearing the query and collapsing the view brings back both documents and shows fabBtn
		// again.
		search.setQuery("", false);
		search.setIconified(true);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fabBtn).getVisibility());
	}
}
