/*
 * Stand-in for the Catalano Framework's Catalano.Imaging.Filters.Grayscale (not served by Maven):
 * replaces each pixel by its luma (0.299 R + 0.587 G + 0.114 B) in all three channels.
 */
package Catalano.Imaging.Filters;

import Catalano.Imaging.FastBitmap;

public class Grayscale {
	public void applyInPlace(FastBitmap fastBitmap) {
		int[] px = fastBitmap.getData();
		for (int i = 0; i < px.length; i++) {
			int g = (int) Math.round(0.299 * (px[i] >> 16 & 0xff) + 0.587 * (px[i] >> 8 & 0xff)
					+ 0.114 * (px[i] & 0xff));
			px[i] = 0xff000000 | g << 16 | g << 8 | g;
		}
	}
}
