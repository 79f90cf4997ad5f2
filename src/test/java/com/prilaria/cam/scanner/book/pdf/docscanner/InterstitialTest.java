/*
 * Opens a two-page document in Preview through PreviewHarness, taps its first page and picks Crop
 * from the page menu. It then hands the crop activity a RESULT_OK and checks that a dialog whose
 * text is "Ad" appears only after that return.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The page menu's Crop shows the interstitial it loaded when the crop returns. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends PreviewHarness {
	@Test
	public void cropShowsLoadedInterstitialOnReturn() throws Exception {
		makeDoc("Doc", 120, 160, 1L, 2L);
		open("Doc");
		tapPage(0);
		select("Crop");
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PerspectiveCrop.class.getName(), crop.getComponent().getClassName());
		// No dialog exists yet, so the interstitial waits for the crop to come back rather than
		// showing when the crop starts.
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertEquals("Ad", TestDocs.find(ad.getWindow().getDecorView(), TextView.class).getText().toString());
	}
}
