package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings (default preferences): PDF page size and camera.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
