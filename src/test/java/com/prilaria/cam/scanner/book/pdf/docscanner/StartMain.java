/*
 * Launches MainActivity once under Robolectric and writes what its window draws to a PNG file.
 * With the share property it starts the activity as a SEND of one JPEG, given as an absolute file
 * URI. It then waits for the document list to appear before drawing; without the property it
 * starts with MAIN. The main looper is idled once more before the decor view is drawn, so posted
 * layout and load work reaches the picture.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README), not a test: runs MainActivity under Robolectric, optionally with a
 * shared image (-Dshare=FILE), and saves its screen as a PNG (-Dshot=FILE, default screen.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String share = System.getProperty("share");
		if (share != null) {
			intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
					.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share).getAbsoluteFile()));
		}
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		if (share != null) {
			// Advances the main looper's clock by five seconds and runs what falls due, then polls
			// up to 100 times at 100 ms each, about ten seconds more. If listView1 never becomes
			// visible, the loop simply ends and the screen is drawn as it stands.
			ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
			for (int i = 0; i < 100 && a.findViewById(R.id.listView1).getVisibility() != View.VISIBLE; i++) {
				Thread.sleep(100);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("shot", "screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
