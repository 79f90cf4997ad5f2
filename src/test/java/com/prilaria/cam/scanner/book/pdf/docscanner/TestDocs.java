/*
 * Writes documents in the layout the tests expect the program to keep on disk: a folder under
 * Global.APP_FOLDER with Original, Edited and Thumbnail subfolders, each holding Page_N.jpg. It
 * also finds views by type and provides the wait used after each test step. settle idles the main
 * looper again and again until no visible spin view is in any window and no uil-pool- thread is
 * busy, and fails after 1000 rounds.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;

/** Test helpers: documents on disk as the program keeps them, and view look-ups. */
public final class TestDocs {
	private TestDocs() {
	}

	/** A JPEG page of the given colour with a dark block, w x h pixels. */
	public static void writePage(File file, int w, int h, int color) throws Exception {
		// Creates the parent folders here, so makeDoc never has to create them; the result of
		// mkdirs is not checked.
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(color);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setColor(Color.BLACK);
		// The block runs from a quarter to half of each side; for 120 x 160 that is (30, 40) to
		// (60, 80).
		c.drawRect(w / 4f, h / 4f, w / 2f, h / 2f, p);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** A document folder under Global.APP_FOLDER with Original, Edited and Thumbnail pages. */
	public static File makeDoc(String name, long modified, long... pages) throws Exception {
		// APP_FOLDER is read at each call, after the test's reset.
		File doc = new File(Global.APP_FOLDER + "/" + name);
		for (long n : pages) {
			for (String type : new String[] { "Original", "Edited", "Thumbnail" }) {
				writePage(new File(doc, type + "/Page_" + n + ".jpg"), 120, 160, Color.WHITE);
			}
		}
		// Set last, because creating the subfolders inside it changes the folder's date again; the
		// result is not checked.
		doc.setLastModified(modified);
		return doc;
	}

	/** The first view of the given type under root, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		// The root itself is tested first, so find(v, View.class) gives v. Gives null when no view
		// of the type is found.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the main looper until the page images that the screens load have come in: a pager page
	 * shows its spinner until its load ends, and no image-loader thread is still at work.
	 */
	public static void settle() {
		// Each round idles the looper, checks, then sleeps 10 ms so loader threads can progress:
		// about ten seconds plus idle time before failing.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!loading()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("page images still loading");
	}

	private static boolean loading() {
		// Covers every window the process shows, dialogs included.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (spinning(root)) {
				return true;
			}
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A pool thread counts as busy unless it is WAITING or TIMED_WAITING; RUNNABLE or
			// BLOCKED keep settle looping.
			if (t.getName().startsWith("uil-pool-") && t.getState() != Thread.State.WAITING
					&& t.getState() != Thread.State.TIMED_WAITING) {
				return true;
			}
		}
		return false;
	}

	private static boolean spinning(View v) {
		// Only a spin view that is itself VISIBLE counts; INVISIBLE or GONE ones end the wait.
		if (v.getId() == R.id.spin && v.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (spinning(g.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
