/*
 * Shared base for activities: on each resume, a layout view with id adView, if present, is cast to
 * AdContainer and asked to load ads before super.onResume runs.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    String title = "";
    boolean adsEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void onResume() {

        if (findViewById(R.id.adView) != null) {
            ((AdContainer) findViewById(R.id.adView)).loadAds();
        }

        super.onResume();
    }

}
