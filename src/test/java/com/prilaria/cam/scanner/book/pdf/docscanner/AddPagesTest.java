/*
 * Exercises the ways pages are added below the document list. It covers AndroidCamera captures and
 * its gallery button, ImagePreview's delete and done actions, and the album and image pickers
 * working against Robolectric's media store. Each test gets a fresh Global, AsyncTasks that run at
 * once, and a camera.jpeg property naming a 400x300 red JPEG that captures read. page() finds the
 * current page's copy in the Original, Edited or Thumbnail folder under Global.APP_FOLDER.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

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

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.activities.ImageSelectActivity;
import com.darsh.multipleimageselect.models.Image;

@RunWith(RobolectricTestRunner.class)
public class AddPagesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Global.globalObj is cleared before getInstance, so a test does not start from an earlier
		// test's object.
		Global.globalObj = null;
		Global.getInstance(ctx);
		// Runnable::run executes every AsyncTask on the calling thread, so background work is done
		// when a click returns.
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
		// Files go in the TemporaryFolder, which JUnit deletes after each test.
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
		// For DOC_FOLDER NewDoc00, pageno 2 and type Original this names
		// APP_FOLDER/NewDoc00/Original/Page_2.jpg.
		return new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/" + type
				+ "/Page_" + Global.globalObj.pageno + ".jpg");
	}

	private static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.count_of_images)).getText().toString();
	}

	private static AndroidCamera openCamera(String doc) {
		Global.globalObj.DOC_FOLDER = doc;
		// With replace false a capture adds a page instead of overwriting the page at pageno.
		Global.globalObj.replace = false;
		AndroidCamera cam = Robolectric.buildActivity(AndroidCamera.class,
				new Intent(RuntimeEnvironment.getApplication(), AndroidCamera.class)).setup().get();
		// Lets the camera's posted start-up work finish before the test clicks anything.
		idle();
		return cam;
	}

	private static void capture(AndroidCamera cam) {
		cam.findViewById(R.id.capture).performClick();
		idle();
	}

	@Test
	public void cameraCapturesPagesAndPreviewDeletesOne() throws Exception {
		AndroidCamera cam = openCamera("NewDoc00");
		// a frame that does not decode adds no page and leaves the capture button working
		String shot = System.setProperty("camera.jpeg", tmp.newFile("broken.jpg").getPath());
		capture(cam);
		// The empty file does not decode, so the count stays 0.
		assertEquals("0", count(cam));
		System.setProperty("camera.jpeg", shot);
		capture(cam);
		assertEquals("1", count(cam));
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// inJustDecodeBounds fills outWidth and outHeight without loading pixels.
		BitmapFactory.decodeFile(page("Original").getPath(), o);
		// the landscape shot is turned portrait and scaled to a 1920 wide page
		assertEquals(1920, o.outWidth);
		// Turned to 300x400 and scaled by 6.4, the shot gives 1920x2560.
		assertEquals(2560, o.outHeight);
		assertTrue(page("Edited").exists());
		BitmapFactory.decodeFile(page("Thumbnail").getPath(), o);
		assertTrue(o.outWidth <= 480);

		capture(cam);
		assertEquals("2", count(cam));
		// Taken while pageno points at the second page, so this names that page's original.
		File original = page("Original");

		cam.findViewById(R.id.img_sh).performClick();
		Intent next = shadowOf(cam).getNextStartedActivity();
		ActivityController<ImagePreview> pc = Robolectric.buildActivity(ImagePreview.class, next).setup();
		assertNotNull(((ImageView) pc.get().findViewById(R.id.actualimage)).getDrawable());
		RoboMenu menu = new RoboMenu(ctx);
		pc.get().onCreateOptionsMenu(menu);
		assertEquals("delete", menu.getItem(0).getTitle());
		// Item 0, delete, removes the page's original and thumbnail and closes the preview.
		pc.get().onOptionsItemSelected(menu.getItem(0));
		assertTrue(pc.get().isFinishing());
		assertFalse(original.exists());
		assertFalse(page("Thumbnail").exists());
		// The preview's result goes back to the camera by hand, and the camera then lowers its
		// count.
		shadowOf(cam).receiveResult(next, shadowOf(pc.get()).getResultCode(), null);
		assertEquals("1", count(cam));

		cam.findViewById(R.id.cancel_camera).performClick();
		assertTrue(cam.isFinishing());
		// Leaving the camera keeps the one remaining page on disk.
		assertEquals(1, new File(Global.APP_FOLDER + "/NewDoc00/Original").list().length);
	}

	@Test
	public void cameraGalleryButtonAddsThePickedImage() throws Exception {
		AndroidCamera cam = openCamera("NewDoc00");
		cam.findViewById(R.id.ic_galary).performClick();
		Intent pick = shadowOf(cam).getNextStartedActivity();
		// The gallery button asks another app for content, and the answer is a file uri in the
		// result data.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(cam).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpeg("g.jpg", 300, 400, Color.BLUE))));
		idle();
		assertEquals("1", count(cam));
		// The 300x400 portrait image scales by 6.4 to 1920 wide.
		assertEquals(1920, BitmapFactory.decodeFile(page("Original").getPath()).getWidth());
	}

	@Test
	public void previewDoneOrFromOcrKeepsThePage() {
		AndroidCamera cam = openCamera("NewDoc00");
		capture(cam);
		cam.findViewById(R.id.img_sh).performClick();
		Intent next = shadowOf(cam).getNextStartedActivity();
		ImagePreview p = Robolectric.buildActivity(ImagePreview.class, next).setup().get();
		RoboMenu menu = new RoboMenu(ctx);
		p.onCreateOptionsMenu(menu);
		// Item 1 closes the preview without deleting, so the count stays 1 and the original
		// remains.
		p.onOptionsItemSelected(menu.getItem(1));
		assertTrue(p.isFinishing());
		shadowOf(cam).receiveResult(next, shadowOf(p).getResultCode(), null);
		assertEquals("1", count(cam));
		assertTrue(page("Original").exists());

		p = Robolectric.buildActivity(ImagePreview.class,
				new Intent(next).putExtra("isfromocr", true)).setup().get();
		menu = new RoboMenu(ctx);
		p.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals("done", menu.getItem(0).getTitle());
	}

	/** Saves a picture into Robolectric's media store, as a camera app would. */
	private String addToGallery(String folder, String name) throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		// RELATIVE_PATH decides the album each picture falls in, DCIM or Pictures.
		v.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
		Uri uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Bitmap b = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		try (OutputStream out = ctx.getContentResolver().openOutputStream(uri)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The DATA column gives the file path that the pickers report for the image.
		try (Cursor c = ctx.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA},
				null, null, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	@Test
	public void galleryPicksImagesOfAnAlbum() throws Exception {
		HashSet<String> dcim = new HashSet<>();
		for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
			dcim.add(addToGallery("DCIM", name));
		}
		addToGallery("Pictures", "d.jpg");

		Intent intent = new Intent(ctx, AlbumSelectActivity.class);
		intent.putExtra("limit", 1000);
		AlbumSelectActivity albums = Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
		idle();
		GridView grid = albums.findViewById(R.id.grid_view_album_select);
		assertEquals(2, grid.getAdapter().getCount());
		// Album order is not fixed, so the position of DCIM is looked up before it is clicked.
		int at = ((TextView) grid.getChildAt(0).findViewById(R.id.text_view_album_name)).getText().equals("DCIM") ? 0 : 1;
		assertEquals("DCIM", ((TextView) grid.getChildAt(at).findViewById(R.id.text_view_album_name)).getText());
		grid.performItemClick(grid.getChildAt(at), at, at);
		Intent next = shadowOf(albums).getNextStartedActivity();

		ImageSelectActivity pick = Robolectric.buildActivity(ImageSelectActivity.class, next).setup().get();
		idle();
		GridView images = pick.findViewById(R.id.grid_view_image_select);
		assertEquals(3, images.getAdapter().getCount());
		// Two clicks by position select the first two images of the album.
		images.performItemClick(null, 0, 0);
		images.performItemClick(null, 1, 1);
		idle();
		// Selected cells show the alpha overlay at 0.5, unselected ones at 0.
		assertEquals(0.5f, images.getChildAt(1).findViewById(R.id.view_alpha).getAlpha(), 0f);
		assertEquals(0f, images.getChildAt(2).findViewById(R.id.view_alpha).getAlpha(), 0f);
		pick.findViewById(R.id.button_done).performClick();
		assertTrue(pick.isFinishing());

		// The image screen's result is passed to the album screen, which finishes with RESULT_OK
		// and the images in the order they were clicked.
		shadowOf(albums).receiveResult(next, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(albums.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
		ArrayList<Image> picked = shadowOf(albums).getResultIntent().getParcelableArrayListExtra("images");
		assertEquals(2, picked.size());
		assertEquals(((Image) images.getAdapter().getItem(0)).path, picked.get(0).path);
		assertEquals(((Image) images.getAdapter().getItem(1)).path, picked.get(1).path);
		assertTrue(dcim.containsAll(Arrays.asList(picked.get(0).path, picked.get(1).path)));
		// A non-empty file at the path shows it points at the picture that was written.
		assertTrue(new File(picked.get(0).path).length() > 0);
	}
}
