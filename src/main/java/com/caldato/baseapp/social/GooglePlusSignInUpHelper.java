package com.caldato.baseapp.social;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Google+ sign in/up through Android's AccountManager (no Google Play
 * Services): the user picks a Google account, then an OAuth2 token for the
 * plus.login scope is fetched for it. The token is in getAccountInfo() when
 * the listener's userLoggedIn() is called.
 * 
 */
public class GooglePlusSignInUpHelper {

	private static final String TAG = GooglePlusSignInUpHelper.class.getSimpleName();
	private static final String ACCOUNT_TYPE = "com.google";
	private static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/plus.login";
	private static final int REQUEST_CODE_CHOOSE_ACCOUNT = 9001;
	private static final String STATE_ACCOUNT_NAME = GooglePlusSignInUpHelper.class.getName() + ".accountName";
	private static final String STATE_IN_PROGRESS = GooglePlusSignInUpHelper.class.getName() + ".inProgress";

	private Activity _activity;
	private SocialLoginListener _listener;
	private String _accountName;
	private boolean _inProgress;
	private boolean _tokenRequested;
	private AccountInfo _accountInfo;

	public GooglePlusSignInUpHelper(Activity activity, SocialLoginListener listener) {
		this._activity = activity;
		this._listener = listener;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			_accountName = savedInstanceState.getString(STATE_ACCOUNT_NAME);
			_inProgress = savedInstanceState.getBoolean(STATE_IN_PROGRESS);
		}
	}

	public void onStart() {
		// a token request cut off by the re-creation of the activity is sent again
		if (_inProgress && _accountName != null && !_tokenRequested) {
			requestToken();
		}
	}

	public void onStop() {
		// nothing to disconnect: AccountManager keeps no connection
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putString(STATE_ACCOUNT_NAME, _accountName);
		outState.putBoolean(STATE_IN_PROGRESS, _inProgress);
	}

	/**
	 * @return true if the result was the one of the account chooser started by
	 *         this helper
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_CHOOSE_ACCOUNT) {
			return false;
		}
		String accountName = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
		if (resultCode == Activity.RESULT_OK && accountName != null) {
			_accountName = accountName;
			requestToken();
		} else {
			_inProgress = false;
			_listener.userLoginCancel();
		}
		return true;
	}

	/**
	 * Forget the chosen account, so that the next connect() shows the account
	 * chooser
	 */
	public void clearDefaultAccount() {
		_accountName = null;
		_accountInfo = null;
	}

	public void connect() {
		_inProgress = true;
		if (_accountName != null) {
			requestToken();
		} else {
			@SuppressWarnings("deprecation")
			Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, false,
					null, null, null, null);
			_activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_ACCOUNT);
		}
	}

	public AccountInfo getAccountInfo() {
		return _accountInfo;
	}

	private void requestToken() {
		_tokenRequested = true;
		// the callback runs on the main thread
		AccountManager.get(_activity).getAuthToken(new Account(_accountName, ACCOUNT_TYPE), AUTH_TOKEN_TYPE, null,
				_activity, new AccountManagerCallback<Bundle>() {

					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						_tokenRequested = false;
						_inProgress = false;
						String token = null;
						boolean canceled = false;
						try {
							token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
						} catch (OperationCanceledException e) {
							canceled = true;
						} catch (Exception e) {
							Log.e(TAG, "getAuthToken", e);
						}
						if (token != null) {
							_accountInfo = new AccountInfo(token);
							_listener.userLoggedIn();
						} else if (canceled) {
							_listener.userLoginCancel();
						} else {
							_listener.userLoginError();
						}
					}
				}, null);
	}

	public static class AccountInfo {

		private String _userToken;

		public AccountInfo(String userToken) {
			this._userToken = userToken;
		}

		public String getUserToken() {
			return _userToken;
		}

	}

}
