/*
 * Stand-in for the Catalano Framework's Catalano.Imaging.Filters.BradleyLocalThreshold (not served
 * by Maven): Bradley's adaptive threshold on a grey image. A pixel turns black when it is darker
 * than the mean of the 41 x 41 window around it by more than the limit (a fraction, 0.15 unless
 * set), else white. Window sums come from an integral image.
 */
package Catalano.Imaging.Filters;

import Catalano.Imaging.FastBitmap;

public class BradleyLocalThreshold {
	/**
	 * The window is fixed at 41 pixels here, while Catalano's filter also takes a window size
	 * through its constructor and setter.
	 */
	private final int windowSize = 41;
	private float pixelBrightnessDifferenceLimit = 0.15f;

	public void setPixelBrightnessDifferenceLimit(float limit) {
		pixelBrightnessDifferenceLimit = limit;
	}

	public void applyInPlace(FastBitmap fastBitmap) {
		int w = fastBitmap.getWidth(), h = fastBitmap.getHeight();
		int[] px = fastBitmap.getData();
		long[] integral = new long[(w + 1) * (h + 1)];
		for (int y = 0; y < h; y++) {
			long row = 0;
			for (int x = 0; x < w; x++) {
				row += px[y * w + x] & 0xff;
				integral[(y + 1) * (w + 1) + x + 1] = integral[y * (w + 1) + x + 1] + row;
			}
		}
		int r = windowSize / 2;
		for (int y = 0; y < h; y++) {
			int y1 = Math.max(0, y - r), y2 = Math.min(h, y + r + 1);
			for (int x = 0; x < w; x++) {
				int x1 = Math.max(0, x - r), x2 = Math.min(w, x + r + 1);
				long sum = integral[y2 * (w + 1) + x2] - integral[y1 * (w + 1) + x2]
						- integral[y2 * (w + 1) + x1] + integral[y1 * (w + 1) + x1];
				long count = (long) (x2 - x1) * (y2 - y1);
				boolean dark = (px[y * w + x] & 0xff) * count < sum
						* (1 - pixelBrightnessDifferenceLimit);
				px[y * w + x] = dark ? 0xff000000 : 0xffffffff;
			}
		}
	}
}
