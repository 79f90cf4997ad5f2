/*
 * Loads the preference screen from R.xml.settings and ties the shareemail entry to the separate
 * Settings preferences file instead of the default one. It shows the stored address, or a prompt
 * text when none is stored, and saves a trimmed, non-empty new value there itself.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

/**
 * The settings (default preferences): PDF page size and camera; and the default delivery mailid,
 * kept in the "Settings" preferences where Email to Myself reads it.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		final SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
		String mailid = settings.getString("shareemail", "Enter or change your default delivery mailid here");
		EditTextPreference email = (EditTextPreference) findPreference("shareemail");
		email.setText(mailid);
		email.setSummary(mailid);
		email.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = newValue.toString().trim();
				// Whitespace-only input trims to empty and is refused, leaving the stored address
				// unchanged.
				if (value.equals("")) {
					Toast.makeText(SettingsActivity.this, "empty string not allowed", Toast.LENGTH_SHORT).show();
					return false;
				}
				settings.edit().putString("shareemail", value).commit();
				((EditTextPreference) preference).setText(value);
				preference.setSummary(value);
				// Returning false keeps the framework from also writing the value to the default
				// preferences. The text and summary were already set by hand above.
				return false;
			}
		});
	}
}
