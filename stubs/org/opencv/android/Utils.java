/*
 * Stand-in for OpenCV's Android helper org.opencv.android.Utils (its natives are Android-only):
 * copies a Bitmap's pixels into a CV_8UC4 (RGBA) Mat of the real OpenCV jar, and back.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

	/** Fills mat (reallocated as rows = height, cols = width, CV_8UC4) with the bitmap's RGBA pixels. */
	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < px.length; i++) {
			rgba[i * 4] = (byte) (px[i] >> 16);
			rgba[i * 4 + 1] = (byte) (px[i] >> 8);
			rgba[i * 4 + 2] = (byte) px[i];
			rgba[i * 4 + 3] = (byte) (px[i] >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}

	/** Writes a CV_8UC1, CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat of the bitmap's size into the bitmap. */
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		// A size mismatch throws IllegalArgumentException here, where OpenCV's native code raises
		// CvException; other Mat types are not rejected.
		if (mat.rows() != h || mat.cols() != w) {
			throw new IllegalArgumentException("Mat " + mat.cols() + "x" + mat.rows()
					+ " does not match bitmap " + w + "x" + h);
		}
		Mat rgbaMat = mat;
		if (mat.type() == CvType.CV_8UC1 || mat.type() == CvType.CV_8UC3) {
			rgbaMat = new Mat();
			Imgproc.cvtColor(mat, rgbaMat, mat.type() == CvType.CV_8UC1
					? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_RGB2RGBA);
		}
		byte[] rgba = new byte[w * h * 4];
		rgbaMat.get(0, 0, rgba);
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) {
			px[i] = (rgba[i * 4 + 3] & 0xff) << 24 | (rgba[i * 4] & 0xff) << 16
					| (rgba[i * 4 + 1] & 0xff) << 8 | (rgba[i * 4 + 2] & 0xff);
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}
}
