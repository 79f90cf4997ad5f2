/*
 * Stand-in for Crashlytics (a crash-report service, not rebuilt here): log writes to
 * android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	public static void log(String msg) {
		// Only logs to logcat; unlike Crashlytics, nothing is kept to send with a crash report.
		Log.i("Crashlytics", msg);
	}
}
