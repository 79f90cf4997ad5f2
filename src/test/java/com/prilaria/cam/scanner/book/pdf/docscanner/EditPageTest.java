/*
 * Robolectric tests for the page-editing screens: perspective crop, filters, rotate, revert,
 * finger paint with draw and highlight modes, captions and the draw tool chooser. setUp rebuilds
 * the Global singleton, runs AsyncTask work inline, and writes a synthetic 600 x 800 photo as the
 * page's Edited image. Each test then loads the page into Global with openPage, as the preview
 * does, and launches a screen with start(). It drives the screen through clicks, touches mapped
 * from bitmap pixels, and menu titles, then checks the saved Edited JPEG and its Thumbnail. idle()
 * follows each action because results are posted back to the main looper, some after a delay.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EditPageTest {
	/**
	 * Every page file is named Page_1234.jpg under its type folder, and openPage stores the same
	 * number in Global.pageno so that the screens write back to that file.
	 */
	static final long PAGE = 1234;
	/** Page corners in the 600 x 800 photo: top-left, top-right, bottom-left, bottom-right. */
	static final float[][] CORNERS = { { 100, 90 }, { 520, 120 }, { 70, 700 }, { 540, 730 } };
	Global global;

	@Before
	public void setUp() throws Exception {
		// Dropping the static instance before getInstance keeps the bitmap, page number and flags
		// set by an earlier test out of this one.
		Global.globalObj = null;
		global = Global.getInstance(RuntimeEnvironment.getApplication());
		// AsyncTask work runs at once; its onPostExecute is posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Must come after Global is obtained, because page() reads DOC_FOLDER from globalObj.
		save(photo(), page("Edited"));
	}

	@After
	public void tearDown() {
		// Undoes the inline executor installed in setUp.
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * type is the folder for one image kind, such as Edited, Original or Thumbnail.
	 */
	static File page(String type) {
		return new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/" + type
				+ "/Page_" + PAGE + ".jpg");
	}

	/**
	 * JPEG at quality 95 is lossy, which is why colour checks go through near() rather than exact
	 * equality.
	 */
	static void save(Bitmap b, File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	/** A white page in perspective on a dark table, with a red and a light grey mark. */
	static Bitmap photo() {
		// The path visits top-left, top-right, bottom-right, bottom-left, so the white
		// quadrilateral does not cross itself. The red mark covers x 220-340 and y 300-330, and
		// the grey mark covers the same x range at y 450-480.
		Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.rgb(40, 40, 40));
		Path p = new Path();
		p.moveTo(CORNERS[0][0], CORNERS[0][1]);
		p.lineTo(CORNERS[1][0], CORNERS[1][1]);
		p.lineTo(CORNERS[3][0], CORNERS[3][1]);
		p.lineTo(CORNERS[2][0], CORNERS[2][1]);
		p.close();
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		c.drawPath(p, paint);
		paint.setColor(Color.rgb(200, 30, 30));
		c.drawRect(220, 300, 340, 330, paint);
		paint.setColor(Color.rgb(200, 200, 200));
		c.drawRect(220, 450, 340, 480, paint);
		return b;
	}

	/** As Preview's page menu does before it starts an edit screen. */
	static void openPage(String type) {
		// Sets the page number, the replace flag and the decoded bitmap that the edit screens read
		// from Global.
		Global.globalObj.pageno = PAGE;
		Global.globalObj.replace = true;
		Global.globalObj.setBitmap(BitmapFactory.decodeFile(page(type).getPath()));
	}

	/**
	 * With a null intent, an explicit intent for cls is built. Either way the activity is taken
	 * through setup and the looper is drained.
	 */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent == null ? new Intent(
				RuntimeEnvironment.getApplication(), cls) : intent).setup().get();
		idle();
		return a;
	}

	/**
	 * First runs everything already due, then advances the clock 200 ms so delayed posts also run.
	 */
	static void idle() {
		ShadowLooper.idleMainLooper();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/**
	 * Inflates the activity's own options menu and selects every item whose title equals title
	 * exactly. A misspelt title selects nothing and raises no error.
	 */
	static void menu(Activity a, String title) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				a.onOptionsItemSelected(menu.getItem(i));
			}
		}
		idle();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Assumes the view is an ImageView holding a BitmapDrawable; any other drawable fails with a
	 * ClassCastException.
	 */
	static Bitmap shown(View imageView) {
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	/**
	 * Checks the decoded Edited image's size and that a Thumbnail file was written alongside it.
	 */
	static void assertSaved(int width, int height) {
		Bitmap edited = BitmapFactory.decodeFile(page("Edited").getPath());
		assertEquals(width, edited.getWidth());
		assertEquals(height, edited.getHeight());
		assertTrue(page("Thumbnail").exists());
	}

	static double side(PointF a, PointF b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	/** Picks hue/saturation/value in the colour picker the view opens, and presses OK. */
	static void pickColor(BaseActivity a, View opener, String tag, int hue) {
		// tag is the fragment tag that the opener shows its picker under. The bars are found by
		// content description. Hue is in degrees, and saturation and value at 100 give pure
		// colours: 0 red, 60 yellow, 120 green, 240 blue, as the tests below expect.
		opener.performClick();
		idle();
		ColorPickerDialogFragment picker = (ColorPickerDialogFragment) a
				.getSupportFragmentManager().findFragmentByTag(tag);
		AlertDialog dialog = (AlertDialog) picker.getDialog();
		ArrayList<View> bars = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(bars, "hue",
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		((SeekBar) bars.get(0)).setProgress(hue);
		for (String name : new String[] { "saturation", "value" }) {
			bars.clear();
			dialog.getWindow().getDecorView().findViewsWithText(bars, name,
					View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			((SeekBar) bars.get(0)).setProgress(100);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Touches the image view at the given bitmap pixels, as one gesture. */
	static void stroke(ImageView v, float... xy) {
		// The array is cloned because mapPoints overwrites it in place. The image matrix turns
		// bitmap pixels into view coordinates. The gesture is DOWN at the first point, a MOVE at
		// every point and UP at the last, so a single point gives a tap.
		float[] pts = xy.clone();
		v.getImageMatrix().mapPoints(pts);
		touch(v, MotionEvent.ACTION_DOWN, pts[0], pts[1]);
		for (int i = 0; i < pts.length; i += 2) {
			touch(v, MotionEvent.ACTION_MOVE, pts[i], pts[i + 1]);
		}
		touch(v, MotionEvent.ACTION_UP, pts[pts.length - 2], pts[pts.length - 1]);
	}

	/**
	 * Each channel must be strictly within 40 of the target, which absorbs JPEG error and
	 * blending.
	 */
	static boolean near(int color, int r, int g, int b) {
		return Math.abs(Color.red(color) - r) < 40 && Math.abs(Color.green(color) - g) < 40
				&& Math.abs(Color.blue(color) - b) < 40;
	}

	@Test
	public void cropFindsThePageCornersAndWarpsItToTheMovedHandles() {
		openPage("Edited");
		global.issave = true;
		PerspectiveCrop a = start(PerspectiveCrop.class, null);
		PolygonView polygon = a.findViewById(R.id.polygonView);
		assertEquals(View.VISIBLE, polygon.getVisibility());
		Bitmap preview = shown(a.findViewById(R.id.actualimage));
		// Handle positions are in preview-bitmap pixels; sx and sy scale them to the 600 x 800
		// photo, where the expected corners are checked within 15 pixels.
		float sx = 600f / preview.getWidth(), sy = 800f / preview.getHeight();
		Map<Integer, PointF> points = polygon.getPoints();
		for (int i = 0; i < 4; i++) {
			assertEquals(CORNERS[i][0], points.get(i).x * sx, 15);
			assertEquals(CORNERS[i][1], points.get(i).y * sy, 15);
		}
		// drag the top-left handle 40 photo pixels to the right
		float pad = a.getResources().getDimension(R.dimen.scanPadding);
		PointF tl = points.get(0);
		touch(polygon, MotionEvent.ACTION_DOWN, tl.x + pad, tl.y + pad);
		touch(polygon, MotionEvent.ACTION_MOVE, tl.x + pad + 40 / sx, tl.y + pad);
		touch(polygon, MotionEvent.ACTION_UP, tl.x + pad + 40 / sx, tl.y + pad);
		points = polygon.getPoints();
		assertEquals(CORNERS[0][0] + 40, points.get(0).x * sx, 15);
		// Rescales the handle map to photo pixels so the expected output size below is measured in
		// photo units.
		for (int i = 0; i < 4; i++) {
			points.put(i, new PointF(points.get(i).x * sx, points.get(i).y * sy));
		}
		a.findViewById(R.id.apply_crop).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// width from the shorter of top and bottom, height from the shorter of left and right
		int w = (int) Math.round(Math.min(side(points.get(0), points.get(1)),
				side(points.get(2), points.get(3))));
		int h = (int) Math.round(Math.min(side(points.get(0), points.get(2)),
				side(points.get(1), points.get(3))));
		assertSaved(w, h);
		Bitmap edited = BitmapFactory.decodeFile(page("Edited").getPath());
		// Points 20 pixels inside opposite corners of the warped page must be white, showing that
		// the dark table was cut away.
		assertTrue(near(edited.getPixel(20, 20), 255, 255, 255));
		assertTrue(near(edited.getPixel(w - 20, h - 20), 255, 255, 255));
	}

	@Test
	public void cropSkipKeepsThePage() {
		openPage("Edited");
		global.issave = true;
		PerspectiveCrop a = start(PerspectiveCrop.class, null);
		a.findViewById(R.id.cancel_crop).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertSaved(600, 800);
	}

	@Test
	public void enhanceFiltersRotatesAndSaves() {
		openPage("Edited");
		EffectOnImage a = start(EffectOnImage.class, null);
		View image = a.findViewById(R.id.actualimage);
		a.findViewById(R.id.smart).performClick();
		idle();
		assertTrue(near(shown(image).getPixel(280, 315), 255, 0, 0));
		a.findViewById(R.id.gray).performClick();
		idle();
		int grey = shown(image).getPixel(280, 315);
		assertTrue(near(grey, Color.red(grey), Color.red(grey), Color.red(grey)));
		assertTrue(Color.red(grey) < 150);
		a.findViewById(R.id.bw).performClick();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.seek).getVisibility());
		assertEquals(Color.BLACK, shown(image).getPixel(280, 315));
		// the light grey mark is within 9% of its surroundings, but not within 0%
		assertEquals(Color.WHITE, shown(image).getPixel(280, 465));
		((SeekBar) a.findViewById(R.id.seek)).setProgress(0);
		idle();
		assertEquals(Color.BLACK, shown(image).getPixel(280, 465));
		a.findViewById(R.id.none).performClick();
		idle();
		// Same object, not an equal copy: None shows the very bitmap held in Global.
		assertSame(global.getBitmap(), shown(image));
		menu(a, "RotateRight");
		assertEquals(800, shown(image).getWidth());
		// a filter picked after the turn keeps it
		a.findViewById(R.id.smart).performClick();
		idle();
		assertEquals(800, shown(image).getWidth());
		menu(a, "DONE");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertSaved(800, 600);
	}

	@Test
	public void rotateTurnsThePageAndSavesOnNextOrDone() throws Exception {
		openPage("Edited");
		global.issave = true;
		Rotate a = start(Rotate.class, null);
		a.findViewById(R.id.rotate_right).performClick();
		idle();
		// clockwise: the red mark at (280, 315) goes to (800 - 315, 280)
		assertTrue(near(shown(a.findViewById(R.id.actualimage)).getPixel(485, 280), 200, 30, 30));
		a.findViewById(R.id.rotate_next).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertSaved(800, 600);

		// The page reopened here is the 800 x 600 result just saved, so a left turn brings it back
		// to 600 x 800 with the red mark at (280, 315) again.
		openPage("Edited");
		global.issave = true;
		a = start(Rotate.class, null);
		menu(a, "RotateLeft");
		menu(a, "Done");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertSaved(600, 800);
		assertTrue(near(BitmapFactory.decodeFile(page("Edited").getPath()).getPixel(280, 315),
				200, 30, 30));
	}

	@Test
	public void revertShowsTheOriginalAndMakesItTheEditedPage() throws Exception {
		// Edited is overwritten with a blank 300 x 400 image and Original holds the photo. Done
		// must copy the 600 x 800 original back over Edited.
		save(photo(), page("Original"));
		save(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), page("Edited"));
		openPage("Original");
		Revert a = start(Revert.class, null);
		assertEquals(600, shown(a.findViewById(R.id.actualimage)).getWidth());
		menu(a, "Done");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertSaved(600, 800);
	}

	/**
	 * image-path points the screen at the Edited file. The optional option extra chooses between
	 * draw and highlight.
	 */
	Intent pageIntent(Class<?> cls, String option) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), cls);
		in.putExtra("image-path", page("Edited").getAbsolutePath());
		if (option != null) {
			in.putExtra("option", option);
		}
		return in;
	}

	/**
	 * A path with no file behind it; both FingerPaint and AddCaption must finish at once when
	 * given it.
	 */
	Intent missingImage(Class<?> cls) {
		return pageIntent(cls, "draw").putExtra("image-path", "/missing/Page_1.jpg");
	}

	@Test
	public void drawStrokesInThePickedColourClearAndApply() {
		openPage("Edited");
		assertTrue(start(FingerPaint.class, missingImage(FingerPaint.class)).isFinishing());
		FingerPaint a = start(FingerPaint.class, pageIntent(FingerPaint.class, "draw"));
		ImageView image = a.findViewById(R.id.drawimg);
		pickColor(a, a.findViewById(R.id.draw_color), "Select Color", 120);
		// Picking hue 120 stores Color.GREEN under color_3 in the default preferences.
		assertEquals(Color.GREEN, PreferenceManager.getDefaultSharedPreferences(a).getInt("color_3", 0));
		stroke(image, 300, 600, 350, 600, 400, 600);
		assertTrue(near(shown(image).getPixel(350, 600), 0, 255, 0));
		// Clear takes effect without idling: the stroked area is white page again.
		a.findViewById(R.id.clear_draw).performClick();
		assertTrue(near(shown(image).getPixel(350, 600), 255, 255, 255));
		stroke(image, 300, 650, 350, 650, 400, 650);
		a.findViewById(R.id.apply).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertSaved(600, 800);
		Bitmap edited = BitmapFactory.decodeFile(page("Edited").getPath());
		// Only the stroke drawn after Clear reaches the saved page.
		assertTrue(near(edited.getPixel(350, 650), 0, 255, 0));
		assertTrue(near(edited.getPixel(350, 600), 255, 255, 255));
	}

	@Test
	public void highlightStrokesAreTranslucent() {
		openPage("Edited");
		FingerPaint a = start(FingerPaint.class, pageIntent(FingerPaint.class, "highlight"));
		ImageView image = a.findViewById(R.id.drawimg);
		pickColor(a, a.findViewById(R.id.draw_color), "Select Color", 240);
		stroke(image, 230, 600, 280, 600, 330, 600);
		// Alpha 80 is about 0.31, so red and green become 255 x 0.69, about 175, while blue stays
		// 255.
		int c = shown(image).getPixel(280, 600);
		// blue at alpha 80 over white
		assertTrue(near(c, 175, 175, 255));
	}

	@Test
	public void captionStampsTheTypedTextWhereTouchedInThePickedSizeAndColour() {
		openPage("Edited");
		assertTrue(start(AddCaption.class, missingImage(AddCaption.class)).isFinishing());
		AddCaption a = start(AddCaption.class, pageIntent(AddCaption.class, null));
		((EditText) a.findViewById(R.id.edittxt)).setText("HELLO");
		a.findViewById(R.id.fsize_pck).performClick();
		// Picks the thirteenth entry of the font size list, the one the glyph-height checks below
		// are written for.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(12);
		// AddCaption shows its picker under the tag d; hue 0 gives red.
		pickColor(a, a.findViewById(R.id.draw_color), "d", 0);
		ImageView image = a.findViewById(R.id.edit_img);
		// A single tap at bitmap pixel (120, 700) sets where the text's baseline starts.
		stroke(image, 120, 700);
		a.findViewById(R.id.apply).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertSaved(600, 800);
		// red glyphs of a 118 px font stand above the baseline at y 700, right of x 120
		Bitmap edited = BitmapFactory.decodeFile(page("Edited").getPath());
		// Scans the whole saved page for red pixels to find the text's top, bottom and left edges.
		int top = 800, bottom = 0, left = 600;
		for (int y = 0; y < 800; y++) {
			for (int x = 0; x < 600; x++) {
				if (near(edited.getPixel(x, y), 255, 0, 0)) {
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
					left = Math.min(left, x);
				}
			}
		}
		assertEquals(700, bottom, 3);
		assertTrue(bottom - top > 70);
		assertEquals(120, left, 15);
		assertEquals("HELLO", PreferenceManager.getDefaultSharedPreferences(a)
				.getString("lastcaptiontext", null));
	}

	@Test
	public void drawEditImgShowsItsImageTogglesToolsAndPicksAColour() {
		// The tool buttons record their state in the tag as clk or noclk. Choosing draw turns
		// highlight off, and tapping draw again turns it off too.
		DrawEditImg a = start(DrawEditImg.class, pageIntent(DrawEditImg.class, "draw"));
		assertEquals(600, shown(a.findViewById(R.id.edit_img)).getWidth());
		View highlight = a.findViewById(R.id.highlight), draw = a.findViewById(R.id.draw);
		highlight.performClick();
		assertEquals("clk", highlight.getTag());
		draw.performClick();
		assertEquals("noclk", highlight.getTag());
		assertEquals("clk", draw.getTag());
		draw.performClick();
		assertEquals("noclk", draw.getTag());
		pickColor(a, a.findViewById(R.id.color_pk), "Select Color", 60);
		assertEquals(Color.YELLOW, ((ColorDrawable) a.findViewById(R.id.draw_color)
				.getBackground()).getColor());
	}

	@Test
	public void pageWithoutEdgesKeepsItsBorderAsCorners() throws Exception {
		Bitmap plain = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		plain.eraseColor(Color.WHITE);
		save(plain, page("Edited"));
		openPage("Edited");
		global.issave = true;
		PerspectiveCrop a = start(PerspectiveCrop.class, null);
		a.findViewById(R.id.apply_crop).performClick();
		idle();
		assertSaved(600, 800);
	}

	@Test
	public void handlesDraggedPastEachOtherStillCropUpright() {
		// getOrderedPoints sorts the corners by position, whatever the list order. Map keys 0 to 3
		// are top-left, top-right, bottom-left and bottom-right.
		PolygonView polygon = new PolygonView(RuntimeEnvironment.getApplication(), null);
		Map<Integer, PointF> points = polygon.getOrderedPoints(Arrays.asList(new PointF(10, 90),
				new PointF(90, 5), new PointF(95, 95), new PointF(5, 10)));
		// a top-left handle dragged right of the top-right one becomes the top-right corner
		assertEquals(new PointF(5, 10), points.get(0));
		assertEquals(new PointF(90, 5), points.get(1));
		assertEquals(new PointF(10, 90), points.get(2));
		assertEquals(new PointF(95, 95), points.get(3));
		// Even when the input lists the top-right point first, setPoints receives (5, 10) as the
		// top-left.
		polygon.setPoints(polygon.getOrderedPoints(Arrays.asList(new PointF(90, 5),
				new PointF(5, 10), new PointF(10, 90), new PointF(95, 95))));
		assertEquals(new PointF(5, 10), polygon.getPoints().get(0));
	}
}
