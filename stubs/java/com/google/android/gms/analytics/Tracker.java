/*
 * Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics.Tracker; no registry serves it):
 * logs the hits it would send, with no network.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setReferrer(String referrer) {
        Log.d(GoogleAnalytics.TAG, "referrer " + referrer);
    }

    public void send(Map<String, String> params) {
        Log.d(GoogleAnalytics.TAG, "send " + params);
    }
}
