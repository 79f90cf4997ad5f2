/*
 * Runs once per process before any activity: creates the Global instance, registers the Material
 * icon font for Iconify and loads the OpenCV native library.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.Application;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialModule;

/**
 * What every screen needs once, so that a screen opened by intent works too.
 */
public class ScannerApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Global.getInstance(this);
		Iconify.with(new MaterialModule());
		nu.pattern.OpenCV.loadLocally();
	}
}
