/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a banner view. Loading
 * needs no network; it shows a plain placeholder and tells the listener that the ad loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private AdListener listener;
	private AdSize adSize = AdSize.SMART_BANNER;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	/**
	 * Ignores the request and the ad unit id and never reports a failure; unlike the SDK, it does
	 * not throw when no ad unit id was set.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				removeAllViews();
				TextView placeholder = placeholder(getContext());
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int w = adSize.width < 0 ? dm.widthPixels
						: (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.width, dm);
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.height, dm);
				addView(placeholder, new LayoutParams(w, h));
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	/** The plain placeholder an ad shows. */
	static TextView placeholder(Context context) {
		TextView placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.BLACK);
		placeholder.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
		return placeholder;
	}
}
