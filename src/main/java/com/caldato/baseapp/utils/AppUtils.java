package com.caldato.baseapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.caldato.baseapp.App;

import java.io.File;

public class AppUtils {

	/** Hands the files that are shared to other apps as content URIs (the manifest's provider) */
	private static final String FILE_PROVIDER = "com.caldato.baseapp.fileprovider";

	/**
	 * Hides the soft keyboard of the activity; does nothing for other contexts (or null)
	 */
	public static void hideKeyboard(Context context) {
		if (context instanceof Activity) {
			View view = ((Activity) context).getCurrentFocus();
			// With nothing focused, the decor view's window token still lets the keyboard be
			// hidden.
			hideKeyboard(view != null ? view : ((Activity) context).getWindow().getDecorView());
		}
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Shows the soft keyboard for the focused view of the activity
	 */
	public static void showKeyboard(Context context) {
		// Does nothing when no view has focus.
		if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
			showKeyboard(((Activity) context).getCurrentFocus());
		}
	}

	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// There is no active network info when the device is offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isEmailClientAvailable() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		// This checks for handlers of mailto:, while sendEmail sends ACTION_SEND with
		// message/rfc822, which is a separate match.
		return !App.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * @param to             recipient or null
	 * @param subject        subject or null
	 * @param attachmentPath file to attach or null
	 */
	public static void sendEmail(Context context, String to, String subject, String body, String attachmentPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		if (to != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		}
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		// The body is always put, even when null.
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (attachmentPath != null) {
			// getUriForFile throws IllegalArgumentException for a path outside the provider's
			// configured roots. The read grant lets the receiving app open the URI.
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FILE_PROVIDER, new File(attachmentPath)));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		context.startActivity(intent);
	}

	/**
	 * @param phoneNumber recipient or null
	 */
	public static void sendSms(Context context, String body, String phoneNumber) {
		// A null number gives "smsto:", leaving the recipient for the user to pick.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phoneNumber != null ? phoneNumber : "")));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	/**
	 * Shares the text (and the jpeg at imagePath when not null) with the app targetPackage,
	 * or through the chooser when targetPackage is null or not installed
	 */
	public static void shareViaIntent(Context context, String text, String imagePath, String targetPackage) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (imagePath != null) {
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FILE_PROVIDER, new File(imagePath)));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setType("text/plain");
		}
		// setPackage returns the same intent. If the target app does not resolve, the package is
		// cleared so the chooser is used.
		if (targetPackage != null && intent.setPackage(targetPackage).resolveActivity(context.getPackageManager()) == null) {
			intent.setPackage(null);
		}
		context.startActivity(intent.getPackage() != null ? intent : Intent.createChooser(intent, null));
	}

	/**
	 * @return height of the status bar in px (top of the window's visible frame)
	 */
	public static int getStatusBarHeight(Activity activity) {
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	/**
	 * @return the number, or 0 when s is empty or not a number
	 */
	public static int tryParseInt(String s) {
		try {
			// Integer.parseInt throws NumberFormatException for null, surrounding spaces and
			// values beyond int range, so all of these return 0.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
