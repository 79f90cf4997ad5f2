package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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

	/** The device's media store: one table of images. */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
					+ " bucket_display_name TEXT, date_added INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("images", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private File addToGallery(String album, String name, long added) throws Exception {
		File f = jpeg(name, 300, 400, Color.BLUE);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.BUCKET_ID, album.hashCode() + "");
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
		v.put(MediaStore.Images.Media.DATE_ADDED, added);
		ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	@Test
	public void galleryPicksImagesOfAnAlbum() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		addToGallery("Camera", "a.jpg", 1);
		File b = addToGallery("Camera", "b.jpg", 2);
		File c = addToGallery("Camera", "c.jpg", 3);
		addToGallery("Download", "d.jpg", 4);

		Intent intent = new Intent(ctx, AlbumSelectActivity.class);
		intent.putExtra("limit", 1000);
		AlbumSelectActivity albums = Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
		idle();
		GridView grid = albums.findViewById(R.id.grid_view_album_select);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Download", ((TextView) grid.getChildAt(0).findViewById(R.id.text_view_album_name)).getText());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent next = shadowOf(albums).getNextStartedActivity();

		ImageSelectActivity pick = Robolectric.buildActivity(ImageSelectActivity.class, next).setup().get();
		idle();
		GridView images = pick.findViewById(R.id.grid_view_image_select);
		assertEquals(3, images.getAdapter().getCount());
		images.performItemClick(null, 0, 0);
		images.performItemClick(null, 1, 1);
		idle();
		assertEquals(0.5f, images.getChildAt(1).findViewById(R.id.view_alpha).getAlpha(), 0f);
		assertEquals(0f, images.getChildAt(2).findViewById(R.id.view_alpha).getAlpha(), 0f);
		pick.findViewById(R.id.button_done).performClick();
		assertTrue(pick.isFinishing());

		shadowOf(albums).receiveResult(next, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(albums.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
		ArrayList<Image> picked = shadowOf(albums).getResultIntent().getParcelableArrayListExtra("images");
		assertEquals(2, picked.size());
		assertEquals(c.getPath(), picked.get(0).path);
		assertEquals(b.getPath(), picked.get(1).path);
	}
}
