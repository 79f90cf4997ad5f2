// Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI (its natives are Android-only):
// hands on to bytedeco's Tesseract (org.bytedeco.tesseract).
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

public class TessBaseAPI {
	public static final int OEM_DEFAULT = 3;
	public static final int PSM_AUTO = 3;

	private final org.bytedeco.tesseract.TessBaseAPI api = new org.bytedeco.tesseract.TessBaseAPI();

	/** datapath is the folder that holds tessdata/. */
	public boolean init(String datapath, String language, int ocrEngineMode) {
		// Checks no folder: tess-two throws IllegalArgumentException for a null datapath or one
		// without tessdata, while this only returns false.
		return api.Init(datapath + "/tessdata", language, ocrEngineMode) == 0;
	}

	public void setPageSegMode(int mode) {
		api.SetPageSegMode(mode);
	}

	public void setImage(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		api.SetImage(rgbBytes(bitmap), w, h, 3, w * 3);
	}

	public String getUTF8Text() {
		return api.GetUTF8Text().getString();
	}

	public void end() {
		api.End();
	}

	/** The bitmap's pixels as packed RGB rows. */
	public static byte[] rgbBytes(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		byte[] rgb = new byte[px.length * 3];
		for (int i = 0; i < px.length; i++) {
			rgb[i * 3] = (byte) (px[i] >> 16);
			rgb[i * 3 + 1] = (byte) (px[i] >> 8);
			rgb[i * 3 + 2] = (byte) px[i];
		}
		return rgb;
	}
}
