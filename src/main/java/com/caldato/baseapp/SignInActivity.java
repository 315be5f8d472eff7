/*
 * Signs the user in with email and password, Facebook or Google+, and each path ends in a
 * SignInRequestFragment request added under one tag. On success the token is recorded in
 * AppContext and a profile request follows. When that request returns, whether it succeeds or
 * fails, the user is asked about S Health sync or the activity finishes. mSignInWay remembers
 * which path started the request, so a 401 from a non-credential sign-in becomes a sign-up in
 * SignUpActivity instead of an error. Field text and the sign-in way survive recreation through
 * the saved instance state, and the Google+ helper is driven by this activity's lifecycle calls.
 */
package com.caldato.baseapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.baseapp.dialogs.ErrorDialog;
import com.caldato.baseapp.dialogs.NoConnectionDialog;
import com.caldato.baseapp.dialogs.profileDialogs.ForgotPasswordDialog;
import com.caldato.baseapp.fragments.ProfileRequestFragment;
import com.caldato.baseapp.fragments.RequestFragment;
import com.caldato.baseapp.fragments.SignInRequestFragment;
import com.caldato.baseapp.fragments.SignInRequestListener;
import com.caldato.baseapp.fragments.SignInUpWays;
import com.caldato.baseapp.http.model.ErrorResponse;
import com.caldato.baseapp.http.model.Profile;
import com.caldato.baseapp.shealth.SHealthUtils;
import com.caldato.baseapp.social.GooglePlusSignInUpHelper;
import com.caldato.baseapp.social.SessionStore;
import com.caldato.baseapp.social.Social;
import com.caldato.baseapp.social.SocialLoginListener;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.FontUtil;

public class SignInActivity extends BaseFragmentActivity implements
		SignInRequestListener, View.OnFocusChangeListener,
		ProfileRequestFragment.ProfileRequestListener {
	/**
	 * Tag of the sign-in request fragment; signIn checks it so that a second request is not
	 * started while one is pending.
	 */
	private static final String TAG_SIGN_IN_REQUEST = "TAG_SIGN_IN_REQUEST";

	/**
	 * Keys for the saved instance state, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String ARG_EMAIL_STRING = "ARG_EMAIL";
	private static final String ARG_PASSWORD_STRING = "ARG_PASSWORD";
	private static final String ARG_SIGN_IN_WAY = "ARG_SIGN_IN_WAY";

	/**
	 * Request code used to launch SignUpActivity; a RESULT_OK under this code finishes this
	 * activity too.
	 */
	public static final int CODE_SIGN_IN_STATUS = 123;

	private EditText mEtEmail;
	private EditText mEtPassword;
	private GooglePlusSignInUpHelper mGooglePlusSignInUpHelper;

	/**
	 * Null until some path sets it; onStart and onSignInFailure read it.
	 */
	private SignInUpWays mSignInWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);

		mEtEmail = (EditText) findViewById(R.id.etEmail);
		mEtEmail.setOnFocusChangeListener(this);
		mEtEmail.setTypeface(Typeface.DEFAULT);
		mEtPassword = (EditText) findViewById(R.id.etPassword);
		mEtPassword.setOnFocusChangeListener(this);
		mEtPassword.setTypeface(Typeface.DEFAULT);
		mEtPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Enter from a hardware key or the IME Go action submits the form;
						// returning true consumes the event, and other actions fall through to
						// default handling.
						boolean returnValue = false;
						if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
								|| actionId == EditorInfo.IME_ACTION_GO) {
							signIn();
							returnValue = true;
						}
						return returnValue;
					}
				});

		// set activity title font type to Georgia
		final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(FontUtil.getGeorgia());

		// set "sign in with edamam account" message font type to Georgia
		final TextView tvSignIn = (TextView) findViewById(R.id.tvSignInWithEdamamAccount);
		tvSignIn.setTypeface(FontUtil.getGeorgia());

		// Restores the field text and the sign-in way before the Google+ helper is created; the
		// helper gets the same bundle afterwards.
		if (savedInstanceState != null) {
			mEtEmail.setText(savedInstanceState.getString(ARG_EMAIL_STRING));
			mEtPassword
					.setText(savedInstanceState.getString(ARG_PASSWORD_STRING));

			setSignInWay((SignInUpWays) savedInstanceState
					.getSerializable(ARG_SIGN_IN_WAY));
		}

		// google+ integration
		mGooglePlusSignInUpHelper = new GooglePlusSignInUpHelper(this,
				new SocialLoginListener() {

					@Override
					public void userLoggedIn() {
						// The way is set before the request, so a failure response is judged as a
						// Google+ sign-in.
						setSignInWay(SignInUpWays.GOOGLE_PLUS);
						RequestFragment.doRequest(
								TAG_SIGN_IN_REQUEST,
								getSupportFragmentManager(),
								SignInRequestFragment
										.newInstanceGooglePlus(mGooglePlusSignInUpHelper
												.getAccountInfo().getUserToken()));
					}

					@Override
					public void userLoginError() {
					}

					@Override
					public void userLoginCancel() {
					}
				});
		mGooglePlusSignInUpHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		mGooglePlusSignInUpHelper.onStart();

		// A remembered Facebook way falls back to CREDENTIALS if the stored Facebook session is no
		// longer valid.
		if (getSignInWay() == SignInUpWays.FACEBOOK) {
			final Social facebook = SessionStore.getFacebook(this);
			if (!facebook.isSessionValid()) {
				setSignInWay(SignInUpWays.CREDENTIALS);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mGooglePlusSignInUpHelper.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(ARG_EMAIL_STRING, mEtEmail.getText().toString());
		outState.putString(ARG_PASSWORD_STRING, mEtPassword.getText()
				.toString());
		outState.putSerializable(ARG_SIGN_IN_WAY, getSignInWay());

		// google+ integration
		mGooglePlusSignInUpHelper.onSaveInstanceState(outState);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// google+ integration
		if (!mGooglePlusSignInUpHelper.onActivityResult(requestCode,
				resultCode, data)) {
			// A successful sign-up, launched with CODE_SIGN_IN_STATUS, also closes this screen.
			if (resultCode == RESULT_OK && requestCode == CODE_SIGN_IN_STATUS) {
				finish();
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	// onclick callbacks
	public void onForgotPasswordClicked(final View v) {
		ForgotPasswordDialog dialog = new ForgotPasswordDialog();
		dialog.show(getSupportFragmentManager(), "forgotPasswordDialog");
	}

	public void onSignInClicked(final View v) {
		signIn();
	}

	private void signIn() {
		// A request fragment still present under the tag means a request is in flight, so further
		// clicks or Enter presses do nothing.
		if (getFragment(TAG_SIGN_IN_REQUEST) == null) {
			// Marks each empty, unfocused field with the error style before the checks below.
			updateEditTextState(mEtEmail);
			updateEditTextState(mEtPassword);

			// Email is checked first, so when both fields are empty only the email field gets
			// focus and the keyboard.
			if (mEtEmail.getText().length() == 0) {
				mEtEmail.requestFocus();
				AppUtils.showKeyboard(mEtEmail);
			} else if (mEtPassword.getText().length() == 0) {
				mEtPassword.requestFocus();
				AppUtils.showKeyboard(mEtPassword);
			} else {
				RequestFragment.doRequest(
						TAG_SIGN_IN_REQUEST,
						getSupportFragmentManager(),
						SignInRequestFragment.newInstanceCredentials(
								mEtEmail.getText().toString(), mEtPassword
										.getText().toString()));
			}
		}
	}

	public void onSignUpClicked(final View v) {
		final Intent intent = new Intent(this, SignUpActivity.class);
		// REORDER_TO_FRONT brings an existing SignUpActivity forward instead of stacking a new
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, CODE_SIGN_IN_STATUS);
	}

	public void onLoginWithFacebookClicked(final View v) {
		final Social facebook = SessionStore.getFacebook(this);
		// Logs out first so that each click starts a fresh login; any exception is only printed,
		// and the listener below is still attached.
		try {
			facebook.logout(this);
			facebook.login(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		facebook.addLoginListener(new SocialLoginListener() {

			@Override
			public void userLoggedIn() {
				// Each outcome removes this listener, so it handles a single login attempt.
				facebook.removeLoginListener(this);

				setSignInWay(SignInUpWays.FACEBOOK);

				RequestFragment.doRequest(
						TAG_SIGN_IN_REQUEST,
						getSupportFragmentManager(),
						SignInRequestFragment.newInstanceFacebook(facebook
								.getAccessToken()));
			}

			@Override
			public void userLoginError() {
				facebook.removeLoginListener(this);
				// A failure while online is shown as a short toast; without a connection, the
				// NoConnectionDialog is shown instead.
				if (AppUtils.isInternetAvailable(SignInActivity.this)) {
					Toast.makeText(
							SignInActivity.this,
							getResources().getString(R.string.facebook_error),
							Toast.LENGTH_SHORT).show();
				} else {
					final NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
					noConnectionDialog.show(getSupportFragmentManager(),
							"noConnectionDialog");
				}
			}

			@Override
			public void userLoginCancel() {
				facebook.removeLoginListener(this);
			}
		});
	}

	// google+ integration
	public void onLoginWithGooglePlusClicked(View view) {
		// Clears the helper's default account before connecting; the outcome arrives through the
		// listener set up in onCreate.
		mGooglePlusSignInUpHelper.clearDefaultAccount();
		mGooglePlusSignInUpHelper.connect();
	}

	public SignInUpWays getSignInWay() {
		return mSignInWay;
	}

	public void setSignInWay(final SignInUpWays way) {
		mSignInWay = way;
	}

	@Override
	public void onSignInSuccess(final String token,
			final long expirationDate, final boolean reactivated) {
		// Records the token, expiry and reactivation flag, then fetches the profile; this request
		// has no tag, so the duplicate check in signIn does not cover it.
		AppContext.getInstance().userDidLoggedIn(token, expirationDate,
				reactivated);
		RequestFragment.doRequest(getSupportFragmentManager(),
				ProfileRequestFragment.newInstance(token, true));

		// RESULT_OK is set now, but the activity only finishes after the profile request returns.
		setResult(RESULT_OK);
	}

	@Override
	public void onSignInFailure(Object error) {
		String message = null;
		if (error instanceof String) {
			message = (String) error;
		} else if (error instanceof ErrorResponse) {
			// When the way is anything but CREDENTIALS, a 401 opens SignUpActivity with the way
			// passed as EXTRA_SIGN_UP_WAY, resets the way and shows no error dialog.
			if (getSignInWay() != SignInUpWays.CREDENTIALS
					&& ((ErrorResponse) error).getCode() == 401) {
				final Intent intent = new Intent(this, SignUpActivity.class);
				intent.putExtra("EXTRA_SIGN_UP_WAY", getSignInWay());
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, CODE_SIGN_IN_STATUS);

				setSignInWay(SignInUpWays.CREDENTIALS);
				return;
			} else {
				message = ((ErrorResponse) error).getMessage();
			}
		}

		// Any other failure also resets the way to CREDENTIALS; the message stays null if the
		// error is neither a String nor an ErrorResponse.
		if (getSignInWay() != SignInUpWays.CREDENTIALS) {
			setSignInWay(SignInUpWays.CREDENTIALS);
		}

		ErrorDialog errorDialog = ErrorDialog.newInstance(null, message);
		errorDialog.show(getSupportFragmentManager(), "errorDialog");
	}

	@Override
	public void onProfileRequestSuccess(Profile profile) {
		// Stores the profile, then ends the flow the same way a failed profile request does.
		AppContext.getInstance().setProfile(profile);

		if (SHealthUtils.isSHealthEnabledAndAvailable()) {
			SHealthUtils.askToEnableSHealthSync(this);
		} else {
			finish();
		}
	}

	@Override
	public void onProfileRequestFailure(Object error) {
		// Sign-in has already succeeded, so a failed profile fetch is not reported and the flow
		// ends as it does on success.
		if (SHealthUtils.isSHealthEnabledAndAvailable()) {
			SHealthUtils.askToEnableSHealthSync(this);
		} else {
			finish();
		}
	}

	// EditText focus management
	private void updateEditTextState(EditText et) {
		// Uses the normal style when the field has text or focus, otherwise the error background
		// with an orange hint; for example, an empty field that loses focus turns orange.
		if (et.getText().length() > 0 || et.hasFocus()) {
			et.setBackgroundResource(R.drawable.input);
			et.setHintTextColor(getResources().getColor(R.color.grey_light));
		} else {
			et.setBackgroundResource(R.drawable.input_error);
			et.setHintTextColor(getResources().getColor(R.color.orange));
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Both EditTexts share this listener, so their style is checked again on every focus
		// change.
		if (v instanceof EditText) {
			updateEditTextState((EditText) v);
		}
	}
}
