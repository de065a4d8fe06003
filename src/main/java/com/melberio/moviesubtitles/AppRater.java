/*
 * Decides on each call whether to ask the user to rate the app. Its state lives in the private
 * "apprater" preferences: a launch counter, the first-launch time and a "dontshowagain" flag.
 * trackLaunch updates the counter and the time, and once both thresholds are met it calls
 * showRateDialog. It hands over the same editor so that the "No Thanks" button can later set the
 * flag through it. "Remind Later" stores nothing, so the dialog comes back on the next call that
 * meets the thresholds.
 */
package com.melberio.moviesubtitles;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 *
 * Shows a Dialog that asks the user if (s)he wants to rate your app.
 *
 */
public class AppRater {

    public static void trackLaunch(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        boolean dontShow = prefs.getBoolean("dontshowagain", false);
        // Once the flag is set, nothing is counted or written any more.
        if (dontShow) {
            return;
        }

        Long launch_count;
        Long date_firstLaunch;
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch is stored yet, so the current time is written only this once.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Launch at least 7 times & seven days have passed since first launch
        if (launch_count >= 7 && (System.currentTimeMillis() >= date_firstLaunch + (7 * 24 * 60 * 60 * 1000))) {
            showRateDialog(mContext, editor);
        }

        // Runs right after show() returns, so the counter and date are saved without waiting for
        // the user's choice in the dialog.
        editor.apply();
    }

    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder
                .setTitle("Please Rate")
                .setMessage("If you are enjoying Movie Subtitle app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melberio.moviesubtitles")));
                    }
                })
                .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_star_rate_white_18dp))
                .setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.ic_info_24dp)
                .show();
    }
}
