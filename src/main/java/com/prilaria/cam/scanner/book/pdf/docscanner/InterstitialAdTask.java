/*
 * Builds and loads a Google Mobile Ads interstitial through an AsyncTask. The background step only
 * sets adState to "1" and returns it. onPostExecute then creates the interstitial on the UI thread
 * unless adState is "2". Once loaded, the ad is shown automatically only when showAfterLoad and
 * isAppActive are both true at that moment. Otherwise a caller shows it later through showIfReady.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdTask extends AsyncTask<Void, Void, String> {
	Context context = null;
	InterstitialAd interstitial = null;
	boolean showAfterLoad = false;
	boolean isAppActive = true;
	/**
	 * "2" turns ads off: setupInterstitial then creates nothing, and showIfReady never shows.
	 */
	String adState = "1";

	public InterstitialAdTask(Context context) {
		this.context = context;
	}

	protected String loadAdState(Void... params) {
		adState = "1";
		return adState;
	}

	protected void setupInterstitial(String result) {

		// When adState is "2", interstitial stays null, and showIfReady's null check returns
		// false.
		if (adState.equals("2") == false) {

			interstitial = new InterstitialAd(context);

			// Create the interstitial.
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);

			AdListener adListener = new AdListener() {
				@Override
				public void onAdLoaded() {

					Log.e("", "on stop isappactive:isappactive:" + isAppActive);
					// isLoaded is checked again because the listener reads the shared flags at
					// load time, not at setup.
					if (showAfterLoad && interstitial.isLoaded()
							&& isAppActive) {
						interstitial.show();

					}
				}
			};
			interstitial.setAdListener(adListener);

		}
		super.onPostExecute(result);
	}

	public boolean showIfReady() {

		boolean adShown = false;
		// The flag is cleared whether or not the ad is shown, so a later load never shows it
		// automatically.
		showAfterLoad = false;
		Log.e("", "on stop isappactive:isappactive1:" + isAppActive);
		if (adState.equals("2") == false && interstitial != null
				&& interstitial.isLoaded() && isAppActive) {
			interstitial.show();
			adShown = true;
		}

		return adShown;
	}

	@Override
	protected String doInBackground(Void... params) {
		return loadAdState(params);

	}

	@Override
	protected void onPostExecute(String result) {
		setupInterstitial(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
}
