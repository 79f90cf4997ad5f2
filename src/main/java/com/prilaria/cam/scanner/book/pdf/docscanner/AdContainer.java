/*
 * Hosts a banner ad that is loaded or re-shown each time loadAds runs, unless Global reports the
 * app as ad-free. The work goes through an AsyncTask whose background step only yields a mode
 * string. applyMode then runs on the UI thread: it detaches both banners from wherever they sit,
 * picks one by showTopAd and adds it here. The two AdView objects are static, so one pair is
 * shared by every AdContainer and moves between screens. Each banner is created and loaded once
 * and stays hidden until its first ad arrives; later calls only re-show it with a delayed shake
 * animation.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdContainer extends RelativeLayout {
    /**
     * Kept for creating AdViews and loading the animation.
     */
    Context context=null;
    /**
     * When this equals "2", applyMode leaves the banners untouched and does not flip the flag.
     */
    public String adMode = "1";

    /**
     * Static so a loaded banner outlives any one container; it stays null until the first top
     * load.
     */
    public static AdView topAdView;
    public static AdView bottomAdView;
    // Alternates between the two banners on each load.
    public static boolean showTopAd = true;

    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void loadAds() {
        if (!Global.getInstance(context).getIsAdFree()) {
            new AsyncTask() {
                // Always yields "1"; applyMode receives it but decides only by the adMode field.
                protected String resolveMode(String... params) {
                    return "1";
                }

                protected void applyMode(String result) {
                    if (!adMode.equals("2")) {
                        // A view can have only one parent, and addView throws
                        // IllegalStateException otherwise, so both shared banners are detached
                        // first. The cast assumes that parent is a RelativeLayout, which an
                        // AdContainer is.
                        if (bottomAdView != null && bottomAdView.getParent() != null) {
                            ((RelativeLayout) bottomAdView.getParent()).removeView(bottomAdView);
                        }
                        if (topAdView != null && topAdView.getParent() != null) {
                            ((RelativeLayout) topAdView.getParent()).removeView(topAdView);
                        }

                        if (showTopAd) {
                            if (topAdView == null) {
                                topAdView = new AdView(context);
                                topAdView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                AdSize adSize = AdSize.SMART_BANNER;
                                topAdView.setAdSize(adSize);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                topAdView.loadAd(adRequest);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                topAdView.setLayoutParams(params);
                                // Hidden until onAdLoaded, so an empty slot is not shown while the
                                // request is pending.
                                topAdView.setVisibility(View.GONE);

                                AdListener adlistener = new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        topAdView.setVisibility(View.VISIBLE);
                                        animateAdView(topAdView);
                                        super.onAdLoaded();
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        // On failure the static field is replaced by a fresh
                                        // AdView carrying a new request and this same listener. A
                                        // later onAdLoaded therefore acts on that new view through
                                        // the field.
                                        topAdView = new AdView(context);
                                        topAdView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                                        topAdView.setAdSize(AdSize.SMART_BANNER);
                                        topAdView.loadAd(new AdRequest.Builder().build());
                                        topAdView.setAdListener(this);
                                        super.onAdFailedToLoad(errorCode);
                                    }

                                };
                                topAdView.setAdListener(adlistener);
                            } else {
                                // A banner that already exists is reused without a new request.
                                // Its shake animation is posted to run 1000 ms later, after the
                                // addView below has attached it.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        animateAdView(topAdView);
                                    }
                                }, 1000);
                            }
                            addView(topAdView);
                        } else {
                            if (bottomAdView == null) {
                                bottomAdView = new AdView(context);
                                bottomAdView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
                                AdSize adSize = AdSize.SMART_BANNER;
                                bottomAdView.setAdSize(adSize);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                bottomAdView.loadAd(adRequest);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                bottomAdView.setLayoutParams(params);
                                bottomAdView.setVisibility(View.GONE);

                                AdListener adlistener = new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        bottomAdView.setVisibility(View.VISIBLE);
                                        animateAdView(bottomAdView);
                                        super.onAdLoaded();
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        bottomAdView = new AdView(context);
                                        bottomAdView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
                                        bottomAdView.setAdSize(AdSize.SMART_BANNER);
                                        bottomAdView.loadAd(new AdRequest.Builder().build());
                                        bottomAdView.setAdListener(this);
                                        super.onAdFailedToLoad(errorCode);
                                    }

                                };
                                bottomAdView.setAdListener(adlistener);
                            } else {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        animateAdView(bottomAdView);
                                    }
                                }, 1000);
                            }
                            addView(bottomAdView);
                        }
                        // Example: starting from true, the first three calls show top, bottom,
                        // then top.
                        showTopAd = !showTopAd;

                    }

                    super.onPostExecute(result);
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // execute is given a String[], so with the raw AsyncTask that array itself
                    // arrives as params and this cast holds. A bare execute() would pass an
                    // Object[] and fail with ClassCastException.
                    return resolveMode((String[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Runs on the UI thread, where the view changes made in applyMode must happen.
                    applyMode((String) result);
                }
            }.execute(new String[0]);

        }
    }

    /**
     * Plays the shake animation only on API level 11 and above; older devices show the banner
     * without it.
     */
    public void animateAdView(AdView adView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shakeanim);
            adView.startAnimation(shake);
        }
    }

}
