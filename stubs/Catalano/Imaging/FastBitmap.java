/*
 * Stand-in for the Catalano Framework's image class Catalano.Imaging.FastBitmap (not served by
 * Maven): the ARGB pixels of a bitmap, for the filters beside it to change in place.
 */
package Catalano.Imaging;

import android.graphics.Bitmap;

public class FastBitmap {
	final int width, height;
	final int[] pixels;

	public FastBitmap(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int[] getData() {
		return pixels;
	}

	public Bitmap toBitmap() {
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
