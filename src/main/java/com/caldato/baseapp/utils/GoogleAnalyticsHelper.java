/*
 * Keeps one shared analytics Tracker, created lazily from the R.xml.analytics configuration with
 * the App instance as context. Passes activity start and stop to GoogleAnalytics and sends event
 * hits through the shared tracker.
 */
package com.caldato.baseapp.utils;

import android.app.Activity;

import com.caldato.baseapp.App;
import com.caldato.baseapp.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHelper {
	private static Tracker mTracker = null;

	/**
	 * Synchronized so that concurrent first calls create only one tracker.
	 */
	public static synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(App.getInstance()).newTracker(R.xml.analytics);
		}
		return mTracker;
	}

	public static void onActivityCreate(Activity activity) {
		// Creates the tracker early; the activity argument is not used.
		getTracker();
	}

	public static void onActivityStart(Activity activity) {
		// Callers pair this with onActivityStop for the same activity.
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}

	public static void onActivityStop(Activity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	/**
	 * Creates the tracker if no earlier call has, then sends one event hit built from the four
	 * values.
	 */
	public static void sendEvent(String category, String action, String label, long value) {
		// Get tracker.
		Tracker t = getTracker();
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setValue(value).build());
	}
}
