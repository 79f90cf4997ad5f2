package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import com.prilaria.cam.scanner.book.pdf.docscanner.ocr.ManageLanguages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import tessdata.TessdataServer;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {
	Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		Global.globalObj = null;
		Global.getInstance(ctx).checkandWriteTessDatafile();
	}

	/** A page of large black words on white, written as JPEG. */
	static File page(File file, String... lines) throws Exception {
		Bitmap b = Bitmap.createBitmap(900, 140 + 120 * lines.length, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(72);
		p.setAntiAlias(true);
		for (int i = 0; i < lines.length; i++) {
			c.drawText(lines[i], 60, 140 + 120 * i, p);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void ocrOfAPage() throws Exception {
		File edited = page(new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Edited/Page_1.jpg"),
				"HELLO WORLD", "OPEN SCANNER");
		Intent in = new Intent(ctx, ExtractResult.class);
		in.putExtra("image-path", edited.getPath());
		ExtractResult er = Robolectric.buildActivity(ExtractResult.class, in).setup().get();
		Intent cropIntent = shadowOf(er).getNextStartedActivityForResult().intent;
		assertEquals(CropImageSimple.class.getName(), cropIntent.getComponent().getClassName());
		CropImageSimple crop = Robolectric.buildActivity(CropImageSimple.class, cropIntent).setup().get();
		crop.findViewById(R.id.crop_apply).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		shadowOf(er).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		EditText text = er.findViewById(R.id.extracted_texts);
		waitFor(() -> text.getText().length() > 0);
		assertEquals("HELLO WORLD\nOPEN SCANNER\n", text.getText().toString());

		RoboMenu menu = new RoboMenu(er);
		er.onCreateOptionsMenu(menu);
		er.onOptionsItemSelected(menu.findMenuItem("copy"));
		AlertDialog pro = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Buy Pro", pro.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		er.onOptionsItemSelected(menu.findMenuItem("image"));
		Intent image = shadowOf(er).getNextStartedActivity();
		assertEquals(ImagePreview.class.getName(), image.getComponent().getClassName());
		assertTrue(image.getBooleanExtra("isfromocr", false));
	}

	@Test
	public void ocrOfAllPagesInPageOrder() throws Exception {
		String edited = Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Edited/";
		page(new File(edited + "Page_10.jpg"), "PAGE TEN");
		page(new File(edited + "Page_9.jpg"), "PAGE NINE");
		MultiExtractResult mr = Robolectric.buildActivity(MultiExtractResult.class).setup().get();
		EditText text = mr.findViewById(R.id.extracted_texts);
		waitFor(() -> text.getText().toString().contains("TEN"));
		assertEquals("PAGE NINE\nPAGE TEN\n", text.getText().toString());
	}

	static String status(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.status)).getText().toString();
	}

	@Test
	public void languagesInstallFailAndUninstall() throws Exception {
		File served = new File(ctx.getCacheDir(), "served");
		served.mkdirs();
		Files.copy(new File(MainActivity.DATA_PATH + "tessdata/eng.traineddata").toPath(),
				new File(served, "deu.traineddata").toPath());
		TessdataServer server = new TessdataServer(served);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("tessdata_url", server.url()).commit();
		try {
			List<String> codes = Arrays.asList(ctx.getResources().getStringArray(R.array.iso6393));
			int eng = codes.indexOf("eng"), deu = codes.indexOf("deu"), fra = codes.indexOf("fra");
			ManageLanguages ml = Robolectric.buildActivity(ManageLanguages.class).setup().get();
			ListView list = ml.findViewById(R.id.lan_list);
			assertEquals("Installed", status(list, eng));
			assertEquals("Not Installed", status(list, deu));

			list.performItemClick(null, eng, 0);
			assertEquals("English is build in", ShadowToast.getTextOfLatestToast());

			list.performItemClick(null, deu, 0);
			waitFor(() -> "language installed successfully...".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("Installed", status(list, deu));
			assertTrue(new File(MainActivity.DATA_PATH + "tessdata/deu.traineddata").exists());

			list.performItemClick(null, fra, 0);
			waitFor(() -> "network error..please try again later..".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("Not Installed", status(list, fra));

			list.performItemClick(null, deu, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Not Installed", status(list, deu));
		} finally {
			server.stop();
		}
	}

	@Test
	public void singleImageShowsItsPath() {
		Intent in = new Intent(ctx, SingleImage.class);
		in.putExtra("path", "/sdcard/my scan.jpg");
		SingleImage si = Robolectric.buildActivity(SingleImage.class, in).setup().get();
		String html = shadowOf((WebView) si.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<img src=file:///sdcard/my%20scan.jpg?cachekey="));
	}
}
