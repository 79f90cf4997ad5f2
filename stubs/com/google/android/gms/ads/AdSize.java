/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): banner sizes.
 */
package com.google.android.gms.ads;

/**
 * SMART_BANNER here always has a fixed height, while the SDK's smart banner height follows the
 * screen.
 */
public class AdSize {
	/** Full screen width, 50dp high. */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
