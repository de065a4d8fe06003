package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter, which is not served: every report is written to
 * the Android log under the "Crashlytics" tag.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /**
     * Only logged; real Crashlytics attaches keys to crash reports.
     */
    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Exception reported", throwable);
    }
}
