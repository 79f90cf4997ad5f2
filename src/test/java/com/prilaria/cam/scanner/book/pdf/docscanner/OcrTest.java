/*
 * Runs the OCR screens end to end on generated pages: ExtractResult after a crop,
 * MultiExtractResult over all edited pages, OCRActivity with its own perspective crop and language
 * spinner, ManageLanguages installing from a local TessdataServer, and SingleImage's HTML. setUp
 * gives every test a fresh Global and a started MainActivity, which puts eng.traineddata under
 * DATA_PATH. Tests then copy or move that file to make other languages or a missing one. The
 * expected text is what recognition reads back from the drawn pages, so those pages are drawn
 * large and plain.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilaria.cam.scanner.book.pdf.docscanner.ocr.ManageLanguages;
import com.prilaria.cam.scanner.book.pdf.docscanner.ocr.OCRActivity;
import com.prilaria.cam.scanner.book.pdf.docscanner.ocr.PerspectiveCropFOcr;
import com.prilaria.cam.scanner.book.pdf.docscanner.ocr.TouchImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tessdata.TessdataServer;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {
	Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// external storage is a new folder in each test
		MainActivity.DATA_PATH = Environment.getExternalStorageDirectory() + "/SmartScanDocScanner/";
		// Clearing the singleton before getInstance makes Global rebuild for this test's
		// application and storage instead of keeping a previous test's state.
		Global.globalObj = null;
		// AsyncTask bodies then run inline on the calling thread, so their effects already exist
		// when setUp returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Global.getInstance(ctx);
		Robolectric.buildActivity(MainActivity.class).setup(); // the start puts the English data in place
	}

	/** A page of large black words on white, written as JPEG. */
	static File page(File file, String... lines) throws Exception {
		// The height grows 120 pixels per line after a 140-pixel margin. Two lines give a 900 x
		// 380 page with baselines at y = 140 and y = 260.
		Bitmap b = Bitmap.createBitmap(900, 140 + 120 * lines.length, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		// Anti-aliased 72-pixel black text on white keeps the words large and clear enough to be
		// read back exactly.
		p.setTextSize(72);
		p.setAntiAlias(true);
		for (int i = 0; i < lines.length; i++) {
			c.drawText(lines[i], 60, 140 + 120 * i, p);
		}
		// mkdirs is needed because callers pass paths such as Edited/Page_1.jpg inside folders
		// that may not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** Starts ExtractResult as Preview does, for a page; the crop screen answers with resultCode. */
	ExtractResult extract(int resultCode) throws Exception {
		// The page goes into the current document's Edited folder, the path Preview passes as
		// image-path. It holds the two lines the tests expect back.
		File edited = page(new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Edited/Page_1.jpg"),
				"HELLO WORLD", "OPEN SCANNER");
		Intent in = new Intent(ctx, ExtractResult.class);
		in.putExtra("image-path", edited.getPath());
		ExtractResult er = Robolectric.buildActivity(ExtractResult.class, in).setup().get();
		// ExtractResult first starts CropImageSimple for a result. The crop activity is built from
		// that very intent so it sees the same extras.
		Intent cropIntent = shadowOf(er).getNextStartedActivityForResult().intent;
		assertEquals(CropImageSimple.class.getName(), cropIntent.getComponent().getClassName());
		CropImageSimple crop = Robolectric.buildActivity(CropImageSimple.class, cropIntent).setup().get();
		// Applying the crop sets RESULT_OK. For any other code nothing is pressed, so the crop's
		// default result code must already match, which holds for RESULT_CANCELED.
		if (resultCode == Activity.RESULT_OK) {
			crop.findViewById(R.id.crop_apply).performClick();
		}
		assertEquals(resultCode, shadowOf(crop).getResultCode());
		shadowOf(er).receiveResult(cropIntent, resultCode, shadowOf(crop).getResultIntent());
		return er;
	}

	@Test
	public void ocrOfAPage() throws Exception {
		ExtractResult er = extract(Activity.RESULT_OK);
		EditText text = er.findViewById(R.id.extracted_texts);
		// Idling lets the recognition result reach the text field. Every line, the last included,
		// ends in a newline.
		ShadowLooper.idleMainLooper();
		assertEquals("HELLO WORLD\nOPEN SCANNER\n", text.getText().toString());
		TextView ad = TestDocs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
		assertEquals("Ad", ad.getText().toString()); // the interstitial loaded meanwhile

		RoboMenu menu = new RoboMenu(er);
		er.onCreateOptionsMenu(menu);
		// Copy is answered by a dialog whose positive button reads Buy Pro, not by copying
		// anything.
		er.onOptionsItemSelected(menu.findMenuItem("copy"));
		AlertDialog pro = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Buy Pro", pro.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		er.onOptionsItemSelected(menu.findMenuItem("image"));
		Intent image = shadowOf(er).getNextStartedActivity();
		assertEquals(ImagePreview.class.getName(), image.getComponent().getClassName());
		assertTrue(image.getBooleanExtra("isfromocr", false));
		// ImagePreview is built only after pageno is set, matching the state Preview's OCR item
		// leaves behind.
		Global.globalObj.pageno = 1; // as Preview's OCR item sets it
		ImageView shown = Robolectric.buildActivity(ImagePreview.class, image).setup().get().findViewById(R.id.actualimage);
		// 900 is the width page() draws, so the preview shows the page at its full width.
		assertEquals(900, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void pageOcrOtherLanguageAndCancelledCrop() throws Exception {
		// a language outside latinlangcode is read by Tesseract with its own data file
		Files.copy(new File(MainActivity.DATA_PATH + "tessdata/eng.traineddata").toPath(),
				new File(MainActivity.DATA_PATH + "tessdata/ell.traineddata").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// ExtractResult picks its language from "lang" in the "settings" preferences.
		ctx.getSharedPreferences("settings", 0).edit().putString("lang", "ell").commit();
		EditText text = extract(Activity.RESULT_OK).findViewById(R.id.extracted_texts);
		ShadowLooper.idleMainLooper();
		// Only a prefix is checked; the full text is the failure message if it does not match.
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("HELLO WORLD\nOPEN SCANNER\n"));

		// A cancelled crop makes ExtractResult finish.
		assertTrue(extract(Activity.RESULT_CANCELED).isFinishing());
	}

	@Test
	public void ocrOfAllPagesInPageOrder() throws Exception {
		String edited = Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Edited/";
		// Page_10 is written first and sorts before Page_9 as text. The result still lists nine
		// first, so pages are read in numeric order.
		page(new File(edited + "Page_10.jpg"), "PAGE TEN");
		page(new File(edited + "Page_9.jpg"), "PAGE NINE");
		MultiExtractResult mr = Robolectric.buildActivity(MultiExtractResult.class).setup().get();
		EditText text = mr.findViewById(R.id.extracted_texts);
		ShadowLooper.idleMainLooper();
		assertEquals("PAGE NINE\nPAGE TEN\n", text.getText().toString());
	}

	static String status(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.status)).getText().toString();
	}

	@Test
	public void languagesInstallFailAndUninstall() throws Exception {
		// The served folder holds only deu, copied from the English file. Installing German
		// therefore succeeds, while French finds no file.
		File served = new File(ctx.getCacheDir(), "served");
		served.mkdirs();
		Files.copy(new File(MainActivity.DATA_PATH + "tessdata/eng.traineddata").toPath(),
				new File(served, "deu.traineddata").toPath());
		TessdataServer server = new TessdataServer(served);
		// ManageLanguages downloads from the tessdata_url default preference, which is pointed
		// here at the local server.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("tessdata_url", server.url()).commit();
		try {
			// Rows follow the iso6393 array, so a language's row position is its index in that
			// array.
			List<String> codes = Arrays.asList(ctx.getResources().getStringArray(R.array.iso6393));
			int eng = codes.indexOf("eng"), deu = codes.indexOf("deu"), fra = codes.indexOf("fra");
			ManageLanguages ml = Robolectric.buildActivity(ManageLanguages.class).setup().get();
			ListView list = ml.findViewById(R.id.lan_list);
			assertEquals("Installed", status(list, eng));
			assertEquals("Not Installed", status(list, deu));

			// Tapping English answers with a toast instead of a download.
			list.performItemClick(null, eng, 0);
			assertEquals("English is build in", ShadowToast.getTextOfLatestToast());

			// Tapping a language that is not installed downloads it. Idling lets the download
			// finish and the row refresh.
			list.performItemClick(null, deu, 0);
			ShadowLooper.idleMainLooper();
			assertEquals("language installed successfully...", ShadowToast.getTextOfLatestToast());
			assertEquals("Installed", status(list, deu));
			assertTrue(new File(MainActivity.DATA_PATH + "tessdata/deu.traineddata").exists());

			list.performItemClick(null, fra, 0);
			ShadowLooper.idleMainLooper();
			assertEquals("network error..please try again later..", ShadowToast.getTextOfLatestToast());
			assertEquals("Not Installed", status(list, fra));

			// Tapping an installed language asks before removing it, and confirming sets the row
			// back to Not Installed.
			list.performItemClick(null, deu, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("Not Installed", status(list, deu));
		} finally {
			// Stopping the server in finally keeps a failed assertion from leaving it running.
			server.stop();
		}
	}

	@Test
	public void ocrScreenCropsAndReads() throws Exception {
		// The shot lies outside any document. OCRActivity takes it through the Path extra and
		// starts PerspectiveCropFOcr for a result.
		File shot = page(new File(ctx.getCacheDir(), "shot.jpg"), "HELLO WORLD", "OPEN SCANNER");
		// An empty German data file makes German appear in the spinner used at the end of the
		// test.
		new File(MainActivity.DATA_PATH + "tessdata/deu.traineddata").createNewFile();
		Intent in = new Intent(ctx, OCRActivity.class);
		in.putExtra("Path", shot.getPath());
		OCRActivity oa = Robolectric.buildActivity(OCRActivity.class, in).setup().get();
		Intent cropIntent = shadowOf(oa).getNextStartedActivityForResult().intent;
		PerspectiveCropFOcr pc = Robolectric.buildActivity(PerspectiveCropFOcr.class, cropIntent).setup().get();
		// Idling for a full second lets delayed work on the crop screen run before the rotate
		// buttons are used.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ImageView shown = pc.findViewById(R.id.actualimage);
		pc.findViewById(R.id.rotate_right).performClick();
		ShadowLooper.idleMainLooper();
		// After a right rotation the 900 x 380 page stands on its side, so its height is 900.
		// Rotating left then restores it.
		assertEquals(900, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
		pc.findViewById(R.id.rotate_left).performClick();
		ShadowLooper.idleMainLooper();
		// drag the left edge inwards
		TouchImage touch = pc.findViewById(R.id.touchImage);
		// The drag starts at x = 1 on the height of the left-edge handle leftMid and moves to x =
		// 17.
		float y = touch.leftMid.y;
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 17, y, 0));
		// Both left corners follow the handle, so point1 and point2 end at x = 8 after the
		// 16-pixel drag.
		assertEquals(8, touch.point1.x, 0);
		assertEquals(8, touch.point2.x, 0);
		pc.findViewById(R.id.apply_crop).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(pc.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pc).getResultCode());
		Bitmap cropped = BitmapFactory.decodeFile(OCRActivity._path);
		// Pulling the left edge in trims a little off the 900-pixel width. The image saved at
		// OCRActivity._path is therefore narrower than 900 but wider than 850.
		assertTrue(cropped.getWidth() < 900 && cropped.getWidth() > 850);

		shadowOf(oa).receiveResult(cropIntent, Activity.RESULT_OK, null);
		RadioButton bw = oa.findViewById(R.id.bw);
		// Checking the bw option reveals the seek bar before OCR is run on the image.
		bw.setChecked(true);
		assertEquals(View.VISIBLE, oa.findViewById(R.id.seek).getVisibility());
		oa.findViewById(R.id.ocr_on_img).performClick();
		EditText text = oa.findViewById(R.id.ocr_result_edit);
		ShadowLooper.idleMainLooper();
		assertEquals("HELLO WORLD\nOPEN SCANNER\n", text.getText().toString());

		// The language spinner sits in the action bar's custom view. Its last entry opens
		// ManageLanguages rather than choosing a language, and the selection falls back to
		// English.
		Spinner langs = oa.getSupportActionBar().getCustomView().findViewById(R.id.lang_sp);
		assertEquals("English", langs.getSelectedItem());
		langs.setSelection(langs.getCount() - 1);
		ShadowLooper.idleMainLooper();
		assertEquals(ManageLanguages.class.getName(), shadowOf(oa).getNextStartedActivity().getComponent().getClassName());
		assertEquals("English", langs.getSelectedItem());
		// Picking German by its index in langlist stores deu under "lang" in the "settings"
		// preferences.
		langs.setSelection(oa.langlist.indexOf("German"));
		ShadowLooper.idleMainLooper();
		assertEquals("deu", ctx.getSharedPreferences("settings", 0).getString("lang", ""));
	}

	@Test
	public void ocrScreenDownloadsMissingEnglish() throws Exception {
		// The English data is moved out of tessdata, so OCRActivity has to download it.
		File eng = new File(MainActivity.DATA_PATH + "tessdata/eng.traineddata");
		File served = new File(ctx.getCacheDir(), "served");
		served.mkdirs();
		Files.move(eng.toPath(), new File(served, "eng.traineddata").toPath());
		// The first server serves from a "none" folder with nothing in it, so the download fails.
		TessdataServer server = new TessdataServer(new File(ctx.getCacheDir(), "none"));
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("tessdata_url", server.url()).commit();
		Intent in = new Intent(ctx, OCRActivity.class);
		in.putExtra("Path", page(new File(ctx.getCacheDir(), "shot.jpg"), "HELLO").getPath());
		try {
			OCRActivity failed = Robolectric.buildActivity(OCRActivity.class, in).setup().get();
			ShadowLooper.idleMainLooper();
			// The failure dialog's message begins "Cant able". Its positive button finishes the
			// activity, and no English file is left behind.
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Cant able"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(failed.isFinishing());
			assertFalse(eng.exists());
		} finally {
			server.stop();
		}
		// A second server offering the moved file lets the same intent succeed. English arrives
		// with the served copy's length, and the crop screen starts.
		server = new TessdataServer(served);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("tessdata_url", server.url()).commit();
		try {
			OCRActivity oa = Robolectric.buildActivity(OCRActivity.class, in).setup().get();
			ShadowLooper.idleMainLooper();
			assertEquals(PerspectiveCropFOcr.class.getName(),
					shadowOf(oa).getNextStartedActivityForResult().intent.getComponent().getClassName());
			assertEquals(new File(served, "eng.traineddata").length(), eng.length());
		} finally {
			server.stop();
		}
	}

	@Test
	public void singleImageShowsItsPath() {
		Intent in = new Intent(ctx, SingleImage.class);
		// The space in the path has to appear as %20 in the img src, followed by a cachekey query.
		in.putExtra("path", "/sdcard/my scan.jpg");
		SingleImage si = Robolectric.buildActivity(SingleImage.class, in).setup().get();
		String html = shadowOf((WebView) si.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<img src=file:///sdcard/my%20scan.jpg?cachekey="));
	}
}
