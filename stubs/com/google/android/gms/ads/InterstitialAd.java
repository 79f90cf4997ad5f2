/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a full-screen ad.
 * Loading needs no network; show() opens a plain placeholder dialog.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InterstitialAd {
	private final Context context;
	private AdListener listener;
	private boolean loaded = false;
	private String adUnitId;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Opens the placeholder even when nothing is loaded, where the SDK shows nothing, and calls no
	 * listener on open or close.
	 */
	public void show() {
		loaded = false;
		Dialog dialog = new Dialog(context);
		TextView placeholder = AdView.placeholder(context);
		placeholder.setMinHeight(400);
		dialog.setContentView(placeholder);
		dialog.show();
	}
}
