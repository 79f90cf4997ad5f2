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
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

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
		System.out.println("TEXT[" + text.getText() + "]");
		assertEquals("HELLO WORLD\nOPEN SCANNER\n", text.getText().toString());
	}
}
