/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics; no registry serves it):
 * logException logs the throwable with android.util.Log instead of reporting it.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
