/*
 * Shows a full-screen WebView that loads the login URL from the launching intent and watches its
 * redirects for fbconnect success or cancel URLs. On success it copies the token, expiry and user
 * id from the redirect into an Intent and passes them to SessionStore.notifyUserLogIn with
 * SUCCESS. Denials, load errors, back presses and spinner cancels report ERROR or CANCEL instead,
 * and each of these outcomes closes the activity. A ProgressDialog spinner shows while a page
 * loads.
 */
package com.caldato.baseapp.social.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.caldato.baseapp.R;
import com.caldato.baseapp.social.PFaceBook;
import com.caldato.baseapp.social.SessionStore;
import com.caldato.baseapp.social.SessionStore.Status;
import com.caldato.baseapp.social.Social;
import com.caldato.baseapp.social.util.SocialUtil;
import com.caldato.baseapp.utils.DisplayUtil;

public class LoginActivity extends FragmentActivity implements DialogInterface.OnCancelListener {

	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * onCreate requires both extras: EXTRA_SOCIAL as an int network id and EXTRA_URL as the page
	 * to load.
	 */
	public static final String EXTRA_SOCIAL = LoginActivity.class.getName() + ".extra.social";
	public static final String EXTRA_URL = LoginActivity.class.getName() + ".extra.url";

	protected ProgressDialog mSpinner;
	protected WebView mWebView;

	/**
	 * Network id from EXTRA_SOCIAL; only PFaceBook.SOCIAL_FACEBOOK is handled, and other values
	 * are only logged.
	 */
	private int mSocial;
	/**
	 * Set once a success redirect is handled, so a later back press or spinner cancel is not also
	 * reported as CANCEL.
	 */
	private boolean mIsFacebookLogged = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Disable rotation on phone devices
        if (!DisplayUtil.isTabletDevice(this)) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		FrameLayout root = new FrameLayout(this);
		root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
		mWebView = new WebView(this);
		root.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Cancelling the spinner, for example with back, calls onCancel, which reports CANCEL and
		// closes the activity; touches outside it do not cancel it.
		mSpinner = new ProgressDialog(this);
		mSpinner.setCanceledOnTouchOutside(false);
		mSpinner.setOnCancelListener(this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new SocialWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSaveFormData(false);
		Bundle extras = getIntent().getExtras();
		// If either extra is missing, creation fails with an exception instead of showing an empty
		// page.
		if (extras != null && extras.containsKey(EXTRA_SOCIAL) && extras.containsKey(EXTRA_URL)) {
			mSocial = extras.getInt(EXTRA_SOCIAL);
			String url = extras.getString(EXTRA_URL);
			mWebView.loadUrl(url);
		} else {
			throw new IllegalArgumentException("extras not passed");
		}
	}

	@Override
	protected void onPause() {
		// Dismisses the spinner so it does not stay on screen while the activity is paused.
		mSpinner.dismiss();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the back animation, then reports CANCEL unless a success was already handled.
		LoginActivity.this.overridePendingTransition(R.anim.activity_back_show, R.anim.activity_back_hide);
		sendCancelToListener();
	}

	@Override
	public void finish() {
		// Each close path, including redirects and load errors, goes through here and uses the
		// back animation.
		super.finish();
		LoginActivity.this.overridePendingTransition(R.anim.activity_back_show, R.anim.activity_back_hide);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		sendCancelToListener();
		finish();
	}

	private void sendCancelToListener() {
		switch (mSocial) {
		case PFaceBook.SOCIAL_FACEBOOK:
			if (!mIsFacebookLogged) {
				SessionStore.notifyUserLogIn(LoginActivity.this, PFaceBook.SOCIAL_FACEBOOK, null,
						Status.CANCEL);
			}
			break;
		default:
			Log.e(TAG, "sendCancelToListenerIfNeed not implemented social with id=" + mSocial);
		}
	}

	private class SocialWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the fbconnect URLs itself; any other
			// URL returns false and loads normally.
			boolean result = true;
			Intent intent = new Intent();
			if (url.startsWith("fbconnect://success")) {
				Bundle values = SocialUtil.parseUrl(url);
				// The error is read from the error key first, then from error_type.
				String error = values.getString("error");
				if (error == null) {
					error = values.getString("error_type");
				}
				if (error == null) {
					// Syncs WebView cookies before reporting the success.
					CookieSyncManager.getInstance().sync();
					intent.putExtra(Social.TOKEN, values.getString(Social.TOKEN));
					intent.putExtra(Social.EXPIRES, values.getString(Social.EXPIRES));
					intent.putExtra(Social.CURRENT_USER_KEY, values.getString(Social.CURRENT_USER_KEY));
					mIsFacebookLogged = true;
					SessionStore.notifyUserLogIn(LoginActivity.this, PFaceBook.SOCIAL_FACEBOOK, intent, Status.SUCCESS);
				} else if (error.equals("access_denied") || error.equals("OAuthAccessDeniedException")) {
					SessionStore.notifyUserLogIn(LoginActivity.this, PFaceBook.SOCIAL_FACEBOOK, null, Status.ERROR);
				} else {
					Log.e(TAG, "facebook error" + error);
					SessionStore.notifyUserLogIn(LoginActivity.this, PFaceBook.SOCIAL_FACEBOOK, null, Status.ERROR);
				}
				finish();
			} else if (url.startsWith("fbconnect://cancel")) {
				// Passes an empty Intent rather than null; notifyUserLogIn reads the intent only
				// for SUCCESS, so for CANCEL it makes no difference.
				SessionStore.notifyUserLogIn(LoginActivity.this, PFaceBook.SOCIAL_FACEBOOK, intent, Status.CANCEL);
				finish();
			} else {
				result = false;
			}
			return result;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e(TAG, "errorCode = " + errorCode + ", description=" + description + ", failingUrl" + failingUrl);
			// Any load error ends a Facebook login with ERROR and closes the activity.
			switch (mSocial) {
			case PFaceBook.SOCIAL_FACEBOOK:
				SessionStore.notifyUserLogIn(LoginActivity.this, PFaceBook.SOCIAL_FACEBOOK, null, Status.ERROR);
				break;
			default:
				Log.e(TAG, "onReceivedError not implemented social with id=" + mSocial);
			}
			finish();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Skips the spinner once finish has been called, for example after a redirect.
			if (!isFinishing()) {
				mSpinner.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// If dismiss throws IllegalArgumentException, it is printed and ignored so the page
			// callback does not crash.
			try {
				mSpinner.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

	}

}
