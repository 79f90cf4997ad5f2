/*
 * Base class for the Preview tests. It writes documents as folders of coloured JPEG pages, starts
 * MainActivity, opens a document from its list so the Preview fragment shows, and drives menus and
 * dialogs the way the UI would. reset runs before each test and settle after it. open fills
 * activity and preview, which select, tapPage and the other helpers rely on, so open or start must
 * come first. Colours let later checks tell pages apart by pixel.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Shared steps of the Preview tests: documents on disk, the screen opened from the document list, menus, dialogs. */
public abstract class PreviewHarness {
	/**
	 * makeDoc gives the i-th page number COLOURS[i], so it takes at most three page numbers.
	 */
	static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE };
	ActivityController<MainActivity> controller;
	MainActivity activity;
	Preview preview;

	@Before
	public void reset() {
		// Global is rebuilt for each test's application, and AsyncTask bodies run inline so
		// loading finishes on the calling thread.
		Global.globalObj = null;
		Global.getInstance(RuntimeEnvironment.getApplication());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// FileProvider keeps its roots for the process; each test has its own external storage.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	/** Starts the program on its document list. */
	void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/**
	 * Runs pending work to a steady state. Every helper that changes the screen calls it before
	 * returning.
	 */
	static void idle() {
		TestDocs.settle();
	}

	@After
	public void settle() {
		TestDocs.settle();
	}

	/** A document whose i-th listed page number has the i-th colour, w x h pixels. */
	static File makeDoc(String name, int w, int h, long... pages) throws Exception {
		// Each page number gets the same colour in Original, Edited and Thumbnail. For page
		// numbers 10, 9, 2, page 10 is red, page 9 green and page 2 blue.
		File doc = new File(Global.APP_FOLDER + "/" + name);
		for (int i = 0; i < pages.length; i++) {
			for (String type : new String[] { "Original", "Edited", "Thumbnail" }) {
				TestDocs.writePage(new File(doc, type + "/Page_" + pages[i] + ".jpg"), w, h, COLOURS[i]);
			}
		}
		return doc;
	}

	/** Taps the document's row in the document list, starting the program first if need be. */
	void open(String doc) {
		if (activity == null) {
			start();
		}
		ListView docs = (ListView) activity.findViewById(R.id.listView1);
		// Every row whose name matches is clicked. With no match nothing is clicked, and the cast
		// of shown() to Preview below throws.
		for (int i = 0; i < docs.getAdapter().getCount(); i++) {
			View row = docs.getAdapter().getView(i, null, docs);
			if (doc.contentEquals(((TextView) row.findViewById(R.id.docname)).getText())) {
				docs.performItemClick(row, i, i);
			}
		}
		idle();
		// preview is kept because select(String) builds its menu from it.
		preview = (Preview) shown();
	}

	Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	ListView pageList() {
		return (ListView) activity.findViewById(R.id.page_list_edit);
	}

	void tapPage(int pos) {
		pageList().performItemClick(null, pos, 0);
		idle();
	}

	String title() {
		return activity.getSupportActionBar().getTitle().toString();
	}

	/** Picks the menu item of that title from the menu the screen builds, as the action bar does. */
	void select(String title) {
		select(preview, title);
	}

	/**
	 * Builds the screen's options menu into a fresh MenuBuilder and finds the item by title. The
	 * item goes to the activity as an options-panel choice, so the activity's own dispatch runs.
	 */
	void select(Fragment screen, String title) {
		MenuBuilder menu = new MenuBuilder(activity);
		screen.onCreateOptionsMenu(menu, activity.getMenuInflater());
		MenuItem item = find(menu, title);
		assertNotNull(title, item);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	void up() {
		// Selecting android.R.id.home is how the Up arrow reaches the activity.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new MenuBuilder(activity).add(0, android.R.id.home, 0, "Up"));
		idle();
	}

	/**
	 * Searches the menu and its submenus depth-first. The first item whose title matches is
	 * returned, and null means none did.
	 */
	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem it = menu.getItem(i);
			if (title.contentEquals(it.getTitle())) {
				return it;
			}
			MenuItem sub = it.hasSubMenu() ? find(it.getSubMenu(), title) : null;
			if (sub != null) {
				return sub;
			}
		}
		return null;
	}

	/** Types text into the latest dialog's field and presses its positive button. */
	static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TestDocs.find(shadowOf(dialog).getView(), EditText.class).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The colour (RED, GREEN or BLUE) a test page was drawn with, read off its plain part. */
	static int colourOf(Bitmap b) {
		// Samples the pixel at three quarters of the width and height and picks the largest
		// channel. When red ties with another channel the answer is green or blue, and all three
		// equal give BLUE.
		int p = b.getPixel(b.getWidth() * 3 / 4, b.getHeight() * 3 / 4);
		int r = Color.red(p), g = Color.green(p), bl = Color.blue(p);
		return r > g && r > bl ? Color.RED : g > bl ? Color.GREEN : Color.BLUE;
	}

	/**
	 * The colour of the thumbnail in row pos tells which page file that row shows.
	 */
	static int rowColour(ListView list, int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		android.widget.ImageView img = (android.widget.ImageView) row.findViewById(R.id.docimg);
		return colourOf(((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap());
	}
}
