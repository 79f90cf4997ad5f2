/*
 * Counts app launches in the rateus preferences and, from the second launch on, asks the user to
 * rate the app until they either rate or decline. app_launched decides whether to show the dialog,
 * and the dialog's buttons commit the editor passed to showRateDialog.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

public class RateUs {
		/**
		 * Returns true when it shows the dialog. The day wait adds 0 ms, so the test reduces to
		 * launch_count >= 2. When the dialog shows, the incremented count stays uncommitted in the
		 * editor until a button is pressed.
		 */
		public static boolean app_launched(Context mContext) {
			boolean shown = false;
			SharedPreferences prefs = mContext.getSharedPreferences("rateus", 0);
			if (prefs.getBoolean("dontshowagain", false)) { 
				return shown;
			}

			SharedPreferences.Editor editor = prefs.edit();

			// Increment launch counter
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);

			// Get date of first launch
			Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}

			// Wait at least n days before opening
			if (launch_count >= 2
					&& System.currentTimeMillis() >= date_firstLaunch + (0 * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
				shown = true;
			} else {
				editor.commit();
			}

			return shown;
		}

		public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

			LinearLayout ll = new LinearLayout(mContext);
			

			Button b1 = new Button(mContext);
			b1.setText("Rate Document Scanner +OCR");
			ll.addView(b1);

			Button b2 = new Button(mContext);
			b2.setText("Remind me later");
			ll.addView(b2);

			Button b3 = new Button(mContext);
			b3.setText("No,thanks");
			ll.addView(b3);


			dialog.setTitle("Rate Us");
			dialog.setMessage("If you like Document Scanner +OCR, please give us some stars and comment.\nThanks for your support!");
			dialog.setPositiveButton("Rate Us", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// If no activity handles the store link, the error is only printed and the
					// dontshowagain flag is still set below.
					try {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=com.prilaria.cam.scanner.book.pdf.docscanner")));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
				}
			});
			// Later resets the count to 0, replacing the pending increment, so the dialog returns
			// on the second launch after this one.
			dialog.setNeutralButton("Later", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (editor != null) {
						editor.putLong("launch_count", 0);
						editor.commit();
					}
				}
			});
			dialog.setNegativeButton("No,thanks", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}

				}
			});

			dialog.show();
		}
}
