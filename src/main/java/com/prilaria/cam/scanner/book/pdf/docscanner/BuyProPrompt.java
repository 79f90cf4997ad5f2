/*
 * Decides when to ask the user to support the app by buying the pro version, and shows that
 * request as a dialog. shouldShowPrompt counts calls in a private preferences file. Once the count
 * reaches five, it hands its uncommitted editor to show, whose buttons record the choice in that
 * same editor and commit it.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

public class BuyProPrompt {
    /**
     * prefsEditor may be null, in which case the buttons act without saving anything.
     */
    public static void show(final Context context,final SharedPreferences.Editor prefsEditor) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        LinearLayout layout = new LinearLayout(context);

        Button btn = new Button(context);
        btn.setText("Rate Document Scanner - PDF Creator");
        layout.addView(btn);

        Button btn1 = new Button(context);
        btn1.setText("Remind me later");
        layout.addView(btn1);

        Button btn2 = new Button(context);
        btn2.setText("No,thanks");
        layout.addView(btn2);

        alertDialog.setTitle("Support us");

        alertDialog.setMessage("If you like Document Scanner - PDF Creator, consider to donate by purchasing pro version.\n\nThanks for your support!");
        alertDialog.setPositiveButton("Buy Pro", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.prilaria.cam.scanner.book.pdf.docscanner.pro")));
                if (prefsEditor != null) {
                    prefsEditor.putBoolean("dontshowagainpro", true);
                    prefsEditor.commit();
                }
            }
        });

        alertDialog.setNeutralButton("Later", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (prefsEditor != null) {
                    // Resetting the count to zero brings the prompt back after five more calls to
                    // shouldShowPrompt.
                    prefsEditor.putLong("launch_count_pro", 0);
                    prefsEditor.commit();
                }
            }
        });
        alertDialog.setNegativeButton("No,thanks", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (prefsEditor != null) {
                    prefsEditor.putBoolean("dontshowagainpro", true);
                    prefsEditor.commit();
                }

            }
        });

        alertDialog.show();
    }

    public static boolean shouldShowPrompt(Context context)
    {
        // Mode 0 is the private mode, so the counters live in an app-only file named buypro.
        SharedPreferences preferences=context.getSharedPreferences("buypro",0);
        boolean showPrompt=false;
        boolean dontShowPrompt=preferences.getBoolean("dontshowagainpro", false);

        // Once Buy Pro or No,thanks has been chosen, nothing is counted any more.
        if (dontShowPrompt) {
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        // Each call counts as one launch, so a stored 4 becomes 5 here and meets the threshold
        // below.
        long launch_count = preferences.getLong("launch_count_pro", 0)+1;
        editor.putLong("launch_count_pro", launch_count);
        Long date_firstLaunch = preferences.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        if (launch_count >= 5) {
            // With an offset of zero this holds as soon as a first-launch time is set, so only the
            // launch count decides.
            if (System.currentTimeMillis() >= (date_firstLaunch + 0L)) {
                showPrompt = true;
            }
        }

        if (showPrompt) {
            // The editor goes to the dialog uncommitted, so the new count and first-launch time
            // are saved only when one of its buttons commits.
            BuyProPrompt.show(context, editor);
            return true;
        } else {
            editor.commit();
            return false;
        }
    }

}
