package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AddPagesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Global.globalObj = null;
		Global.getInstance(ctx);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		System.setProperty("camera.jpeg", jpeg("shot.jpg", 400, 300, Color.RED).getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty("camera.jpeg");
	}

	private File jpeg(String name, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File page(String type) {
		return new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/" + type
				+ "/Page_" + Global.globalObj.pageno + ".jpg");
	}

	private static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.count_of_images)).getText().toString();
	}

	private static AndroidCamera openCamera(String doc) {
		Global.globalObj.DOC_FOLDER = doc;
		Global.globalObj.replace = false;
		AndroidCamera cam = Robolectric.buildActivity(AndroidCamera.class,
				new Intent(RuntimeEnvironment.getApplication(), AndroidCamera.class)).setup().get();
		idle();
		return cam;
	}

	private static void capture(AndroidCamera cam) {
		cam.findViewById(R.id.capture).performClick();
		idle();
	}

	@Test
	public void cameraCapturesPagesAndPreviewDeletesOne() {
		AndroidCamera cam = openCamera("NewDoc00");
		capture(cam);
		assertEquals("1", count(cam));
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(page("Original").getPath(), o);
		// the landscape shot is turned portrait and scaled to a 1920 wide page
		assertEquals(1920, o.outWidth);
		assertEquals(2560, o.outHeight);
		assertTrue(page("Edited").exists());
		BitmapFactory.decodeFile(page("Thumbnail").getPath(), o);
		assertTrue(o.outWidth <= 480);

		capture(cam);
		assertEquals("2", count(cam));
		File original = page("Original");

		cam.findViewById(R.id.img_sh).performClick();
		Intent next = shadowOf(cam).getNextStartedActivity();
		ActivityController<ImagePreview> pc = Robolectric.buildActivity(ImagePreview.class, next).setup();
		RoboMenu menu = new RoboMenu(ctx);
		pc.get().onCreateOptionsMenu(menu);
		assertEquals("delete", menu.getItem(0).getTitle());
		pc.get().onOptionsItemSelected(menu.getItem(0));
		assertTrue(pc.get().isFinishing());
		assertFalse(original.exists());
		assertFalse(page("Thumbnail").exists());
		shadowOf(cam).receiveResult(next, shadowOf(pc.get()).getResultCode(), null);
		assertEquals("1", count(cam));

		cam.findViewById(R.id.cancel_camera).performClick();
		assertTrue(cam.isFinishing());
		assertEquals(1, new File(Global.APP_FOLDER + "/NewDoc00/Original").list().length);
	}
}
