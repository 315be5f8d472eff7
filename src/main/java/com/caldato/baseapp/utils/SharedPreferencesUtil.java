/*
 * Reads and writes app settings kept in one private SharedPreferences file, each value under its
 * own key. Every setter writes with commit(), which saves to disk synchronously on the calling
 * thread. Getters fall back to false, 0 or "" when a key was never written.
 */
package com.caldato.baseapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	/**
	 * Renaming the file or any key below loses the values already stored under the old name.
	 */
	private static final String PREFS_NAME = "app_settings";
	private static final String KEY_USER_ALLOWED_SHEALTH_SYNC = "user_allowed_shealth_sync";
	private static final String KEY_LAST_SYNC_TIME_WITH_SHEALTH_PROFILE = "last_sync_time_with_shealth_profile";
	private static final String KEY_SHEALTH_DISCLAIMER_SHOWED = "shealth_disclaimer_showed";
	private static final String KEY_UPDATE_TIME_FRESHLY_PICKED = "update_time_freshly_picked";
	private static final String KEY_FACEBOOK_SHARE_MESSAGE = "facebook_share_message";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isUserAllowedSHealthSync(Context context) {
		return getPreferences(context).getBoolean(KEY_USER_ALLOWED_SHEALTH_SYNC, false);
	}

	public static void setUserAllowedSHealthSync(Context context, boolean allowed) {
		// commit() returns whether the write succeeded; the setters here ignore that result.
		getPreferences(context).edit().putBoolean(KEY_USER_ALLOWED_SHEALTH_SYNC, allowed).commit();
	}

	/**
	 * @return epoch ms of the last sync with the S Health profile, 0 if never
	 */
	public static long getLastSyncTimeWithSHealthProfile(Context context) {
		// Zero doubles as "never synced", so callers can't tell a never-synced profile from one
		// synced at epoch 0.
		return getPreferences(context).getLong(KEY_LAST_SYNC_TIME_WITH_SHEALTH_PROFILE, 0L);
	}

	public static void setLastSyncTimeWithSHealthProfile(Context context, long time) {
		getPreferences(context).edit().putLong(KEY_LAST_SYNC_TIME_WITH_SHEALTH_PROFILE, time).commit();
	}

	public static boolean isSHealthDisclaimerShowed(Context context) {
		return getPreferences(context).getBoolean(KEY_SHEALTH_DISCLAIMER_SHOWED, false);
	}

	public static void setSHealthDisclaimerShowed(Context context, boolean showed) {
		getPreferences(context).edit().putBoolean(KEY_SHEALTH_DISCLAIMER_SHOWED, showed).commit();
	}

	public static void setUpdateTimeFreshlyPicked(Context context, long time) {
		getPreferences(context).edit().putLong(KEY_UPDATE_TIME_FRESHLY_PICKED, time).commit();
	}

	public static String getFacebookShareMessage(Context context) {
		// An empty string comes back when no message was ever stored.
		return getPreferences(context).getString(KEY_FACEBOOK_SHARE_MESSAGE, "");
	}

	public static void setFacebookShareMessage(Context context, String message) {
		getPreferences(context).edit().putString(KEY_FACEBOOK_SHARE_MESSAGE, message).commit();
	}
}
