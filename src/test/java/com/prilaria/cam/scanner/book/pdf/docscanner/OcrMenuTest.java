/*
 * Opens a two-page document in Preview and walks its OCR menu items. OCR (All Pages) starts
 * MultiExtractResult. OCR on a tapped page offers a language for each data file in tessdata and
 * stores the pick under "lang" in the "settings" preferences. Its positive button starts
 * ExtractResult with that page's edited image, and its negative button starts ManageLanguages
 * instead.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.prilaria.cam.scanner.book.pdf.docscanner.ocr.ManageLanguages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The OCR menu items of a page in Preview, as the program reaches them. */
@RunWith(RobolectricTestRunner.class)
public class OcrMenuTest extends PreviewHarness {
	@Test
	public void ocrMenusOfAPage() throws Exception {
		MainActivity.DATA_PATH = Environment.getExternalStorageDirectory() + "/SmartScanDocScanner/";
		File doc = makeDoc("Bills", 60, 80, 1, 2);
		start(); // on new storage the start puts the English data in place
		// An empty German data file is enough for German to be offered next to English in the
		// language list.
		new File(MainActivity.DATA_PATH + "tessdata/deu.traineddata").createNewFile();
		open("Bills");
		select("OCR (All Pages)");
		assertEquals(MultiExtractResult.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Position 1 is the second page, so the image path checked below ends in Page_2.jpg.
		tapPage(1);

		select("OCR");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView langs = dialog.getListView();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < langs.getCount(); i++) {
			names.add(langs.getItemAtPosition(i).toString());
		}
		assertEquals(Arrays.asList("English", "German"), names.stream().sorted().toList());
		// English starts checked. Clicking German saves the code deu at once, before any button is
		// pressed.
		assertEquals(names.indexOf("English"), langs.getCheckedItemPosition());
		langs.performItemClick(null, names.indexOf("German"), 0);
		assertEquals("deu", RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getString("lang", ""));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExtractResult.class.getName(), next.getComponent().getClassName());
		assertEquals(new File(doc, "Edited/Page_2.jpg").getPath(), next.getStringExtra("image-path"));

		select("OCR");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(ManageLanguages.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

	}
}
