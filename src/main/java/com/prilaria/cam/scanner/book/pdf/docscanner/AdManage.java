/*
 * Loads an interstitial ad once the task finishes and shows it when asked. onPostExecute runs on
 * the UI thread, where it creates and loads the ad. Its listener shows the ad on load only when
 * showafterload and isappactive are both true, and showPreferredAd shows an ad that has already
 * loaded.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class   AdManage extends AsyncTask<Void, Void, String> {

    Context mcontext=null;
    InterstitialAd interstitial=null;
    /**
     * Read by the load listener; showPreferredAd resets it to false.
     */
    boolean showafterload=false;
    boolean isappactive=true;

    String adtype="1";

    public AdManage(Context context) {

        mcontext=context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Void... arg0) {

        // Always "1", so the interstitial branch in onPostExecute always runs.
        adtype = "1";

        return adtype;
    }

    @Override
    protected void onPostExecute(String result) {



        if (!adtype.equals("2")) {

            interstitial = new InterstitialAd(mcontext);
            interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            AdListener adListener = new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.e("", "on stop isappactive:isappactive:" + isappactive);
                    // When isappactive is false, a load that finishes shows nothing.
                    if (showafterload && interstitial.isLoaded() && isappactive) {
                        interstitial.show();
                    }

                }
            };
            interstitial.setAdListener(adListener);

        }



        super.onPostExecute(result);
    }


    public boolean showPreferredAd() {

        boolean isshown = false;
        showafterload = false;
        Log.e("", "on stop isappactive:isappactive1:" + isappactive);

        if (!adtype.equals("2")) {

            // interstitial stays null until onPostExecute has run, so an earlier call returns
            // false.
            if (interstitial!=null && interstitial.isLoaded() && isappactive) {
                interstitial.show();
                isshown = true;
            }
        }



        return isshown;
    }



}
