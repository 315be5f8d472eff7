/*
 * Runs sign up as a chain of request fragments. The e-mail is validated (credentials only), then
 * the password, then the account is created, the user signed in and the profile fetched; each
 * step's success callback starts the next. Each request runs in a fragment added under its own
 * tag. isRequestInProgress checks the five chain tags, so taps and callbacks cannot start a second
 * chain. The chosen way (credentials, Facebook or Google+) hides the e-mail field for social ways
 * and decides whether an e-mail or a social token is sent. Entered text, the way and whether the
 * confirm-email panel is showing survive recreation through the saved state.
 */
package com.caldato.baseapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.baseapp.dialogs.ErrorDialog;
import com.caldato.baseapp.dialogs.NoConnectionDialog;
import com.caldato.baseapp.dialogs.profileDialogs.EmailInputDialog;
import com.caldato.baseapp.fragments.ProfileRequestFragment;
import com.caldato.baseapp.fragments.RequestFragment;
import com.caldato.baseapp.fragments.ResendConfirmationEmailRequestFragment;
import com.caldato.baseapp.fragments.SignInRequestFragment;
import com.caldato.baseapp.fragments.SignInRequestListener;
import com.caldato.baseapp.fragments.SignInUpWays;
import com.caldato.baseapp.fragments.SignUpRequestFragment;
import com.caldato.baseapp.fragments.SignUpRequestListener;
import com.caldato.baseapp.fragments.ValidateEmailRequestFragment;
import com.caldato.baseapp.fragments.ValidatePasswordRequestFragment;
import com.caldato.baseapp.http.model.ErrorResponse;
import com.caldato.baseapp.http.model.Profile;
import com.caldato.baseapp.shealth.SHealthUtils;
import com.caldato.baseapp.social.GooglePlusSignInUpHelper;
import com.caldato.baseapp.social.SessionStore;
import com.caldato.baseapp.social.Social;
import com.caldato.baseapp.social.SocialLoginListener;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.FontUtil;

/**
 * Sign up with e-mail and password, or with a Facebook / Google+ token and a password
 * (EXTRA_SIGN_UP_WAY, or the social buttons). Then signs in with the same credentials or token,
 * loads the profile and, when the e-mail is not confirmed yet, offers to resend the confirmation e-mail.
 */
public class SignUpActivity extends BaseFragmentActivity implements
		SignUpRequestListener, SignInRequestListener, View.OnFocusChangeListener,
		ValidateEmailRequestFragment.ValidateEmailRequestListener,
		ValidatePasswordRequestFragment.ValidatePasswordRequestListener,
		ProfileRequestFragment.ProfileRequestListener,
		ResendConfirmationEmailRequestFragment.ResendConfirmationEmailRequestListener {
	private static final String TAG_VALIDATE_EMAIL_REQUEST = "TAG_VALIDATE_EMAIL_REQUEST";
	private static final String TAG_VALIDATE_PASSWORD_REQUEST = "TAG_VALIDATE_PASSWORD_REQUEST";
	private static final String TAG_SIGN_UP_REQUEST = "TAG_SIGN_UP_REQUEST";
	private static final String TAG_SIGN_IN_REQUEST = "TAG_SIGN_IN_REQUEST";
	private static final String TAG_PROFILE_REQUEST = "TAG_PROFILE_REQUEST";
	private static final String TAG_RESEND_CONFIRMATION_EMAIL_REQUEST = "TAG_RESEND_CONFIRMATION_EMAIL_REQUEST";
	private static final String TAG_EMAIL_INPUT_DIALOG = "emailInputDialog";

	/**
	 * Read at creation and again in onNewIntent. When absent, the way defaults to credentials.
	 */
	private static final String EXTRA_SIGN_UP_WAY = "EXTRA_SIGN_UP_WAY";

	private static final String ARG_EMAIL_STRING = "ARG_EMAIL";
	private static final String ARG_PASSWORD_STRING = "ARG_PASSWORD";
	private static final String ARG_SIGN_UP_WAY = "ARG_SIGN_UP_WAY";
	private static final String ARG_CONFIRM_EMAIL_SHOWN = "ARG_CONFIRM_EMAIL_SHOWN";

	private EditText mEtEmail;
	private EditText mEtPassword;
	private CheckBox mCbSubscribe;
	private GooglePlusSignInUpHelper mGooglePlusSignInUpHelper;

	private SignInUpWays mSignUpWay;
	private boolean mConfirmEmailShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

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
						boolean returnValue = false;
						// Enter from a hardware keyboard or the IME Go action submits. Other
						// actions return false so their default handling runs.
						if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
								|| actionId == EditorInfo.IME_ACTION_GO) {
							signUp();
							returnValue = true;
						}
						return returnValue;
					}
				});
		mCbSubscribe = (CheckBox) findViewById(R.id.cbSubscribe);

		// set activity title font type to Georgia
		final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(FontUtil.getGeorgia());

		if (savedInstanceState != null) {
			mEtEmail.setText(savedInstanceState.getString(ARG_EMAIL_STRING));
			mEtPassword
					.setText(savedInstanceState.getString(ARG_PASSWORD_STRING));

			// A missing saved way becomes credentials, and the confirm panel is reopened from the
			// saved flag.
			setSignUpWay((SignInUpWays) savedInstanceState
					.getSerializable(ARG_SIGN_UP_WAY));
			if (savedInstanceState.getBoolean(ARG_CONFIRM_EMAIL_SHOWN)) {
				showConfirmEmail();
			}
		} else {
			setSignUpWay((SignInUpWays) getIntent().getSerializableExtra(
					EXTRA_SIGN_UP_WAY));
		}

		// google+ integration
		mGooglePlusSignInUpHelper = new GooglePlusSignInUpHelper(this,
				new SocialLoginListener() {

					@Override
					public void userLoggedIn() {
						setSignUpWay(SignInUpWays.GOOGLE_PLUS);
						signUp();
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

		// A Facebook way without a valid session falls back to credentials, so the e-mail field is
		// shown again.
		if (getSignUpWay() == SignInUpWays.FACEBOOK) {
			final Social facebook = SessionStore.getFacebook(this);
			if (!facebook.isSessionValid()) {
				setSignUpWay(SignInUpWays.CREDENTIALS);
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
		outState.putSerializable(ARG_SIGN_UP_WAY, getSignUpWay());
		outState.putBoolean(ARG_CONFIRM_EMAIL_SHOWN, mConfirmEmailShown);

		// google+ integration
		mGooglePlusSignInUpHelper.onSaveInstanceState(outState);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// brought back to front (REORDER_TO_FRONT): a sign-in with an unknown social account asks for that way
		if (!mConfirmEmailShown && !isRequestInProgress()) {
			// Only when idle and not on the confirm panel, so a running chain or the final panel
			// is not switched to another way.
			setSignUpWay((SignInUpWays) intent
					.getSerializableExtra(EXTRA_SIGN_UP_WAY));
		}

		overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// google+ integration
		if (!mGooglePlusSignInUpHelper.onActivityResult(requestCode,
				resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// onclick callbacks
	public void onSignUpClicked(final View v) {
		signUp();
	}

	public void onLoginWithFacebookClicked(final View v) {
		final Social facebook = SessionStore.getFacebook(this);
		// Logging out first forces a fresh Facebook login and token.
		try {
			facebook.logout(this);
			facebook.login(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each outcome removes this listener, so a later Facebook login does not restart sign up
		// through it.
		facebook.addLoginListener(new SocialLoginListener() {

			@Override
			public void userLoggedIn() {
				facebook.removeLoginListener(this);

				setSignUpWay(SignInUpWays.FACEBOOK);
				signUp();
			}

			@Override
			public void userLoginError() {
				facebook.removeLoginListener(this);
				// With a connection the failure is Facebook's and is shown as a toast; without
				// one, the no-connection dialog is shown.
				if (AppUtils.isInternetAvailable(SignUpActivity.this)) {
					Toast.makeText(
							SignUpActivity.this,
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
		// Clearing the default account makes Google+ prompt for an account instead of reusing the
		// last one.
		mGooglePlusSignInUpHelper.clearDefaultAccount();
		mGooglePlusSignInUpHelper.connect();
	}

	public void onResendConfirmationEmailClicked(final View v) {
		// At most one resend request runs at a time; this request is not part of
		// isRequestInProgress.
		if (getFragment(TAG_RESEND_CONFIRMATION_EMAIL_REQUEST) == null) {
			RequestFragment.doRequest(TAG_RESEND_CONFIRMATION_EMAIL_REQUEST,
					getSupportFragmentManager(),
					ResendConfirmationEmailRequestFragment
							.newInstance(AppContext.getInstance().getToken()));
		}
	}

	public void onContinueClicked(final View v) {
		signUpFinished();
	}

	// sign up: check the e-mail, then the password, then create the account
	private void signUp() {
		// Ignored while any chain request is running.
		if (!isRequestInProgress()) {
			final boolean withCredentials = getSignUpWay() == SignInUpWays.CREDENTIALS;
			if (withCredentials) {
				// The e-mail field is marked only for credentials, since social ways hide it.
				updateEditTextState(mEtEmail);
			}
			updateEditTextState(mEtPassword);

			// Checks run in order. With credentials and both fields empty, the e-mail gets focus.
			// With a social way, a password but no token, the login is started and its listener
			// calls signUp again. With a social way, a password and a token, the chain goes
			// straight to password validation.
			if (withCredentials && mEtEmail.getText().length() == 0) {
				mEtEmail.requestFocus();
				AppUtils.showKeyboard(mEtEmail);
			} else if (mEtPassword.getText().length() == 0) {
				mEtPassword.requestFocus();
				AppUtils.showKeyboard(mEtPassword);
			} else if (!withCredentials && getSocialToken() == null) {
				// the login listener signs up again once the token is there
				if (getSignUpWay() == SignInUpWays.FACEBOOK) {
					onLoginWithFacebookClicked(null);
				} else {
					mGooglePlusSignInUpHelper.connect();
				}
			} else if (withCredentials) {
				// Credentials start with e-mail validation; onValidateEmailSuccess continues to
				// the password.
				RequestFragment.doRequest(TAG_VALIDATE_EMAIL_REQUEST,
						getSupportFragmentManager(),
						ValidateEmailRequestFragment.newInstance(mEtEmail
								.getText().toString()));
			} else {
				validatePassword();
			}
		}
	}

	private void validatePassword() {
		RequestFragment.doRequest(TAG_VALIDATE_PASSWORD_REQUEST,
				getSupportFragmentManager(),
				ValidatePasswordRequestFragment.newInstance(mEtPassword
						.getText().toString()));
	}

	private boolean isRequestInProgress() {
		return getFragment(TAG_VALIDATE_EMAIL_REQUEST) != null
				|| getFragment(TAG_VALIDATE_PASSWORD_REQUEST) != null
				|| getFragment(TAG_SIGN_UP_REQUEST) != null
				|| getFragment(TAG_SIGN_IN_REQUEST) != null
				|| getFragment(TAG_PROFILE_REQUEST) != null;
	}

	/**
	 * Null for credentials, for an invalid Facebook session, or when Google+ has no account info.
	 */
	private String getSocialToken() {
		if (getSignUpWay() == SignInUpWays.FACEBOOK) {
			final Social facebook = SessionStore.getFacebook(this);
			return facebook.isSessionValid() ? facebook.getAccessToken() : null;
		} else if (getSignUpWay() == SignInUpWays.GOOGLE_PLUS
				&& mGooglePlusSignInUpHelper.getAccountInfo() != null) {
			return mGooglePlusSignInUpHelper.getAccountInfo().getUserToken();
		}
		return null;
	}

	public SignInUpWays getSignUpWay() {
		return mSignUpWay;
	}

	public void setSignUpWay(final SignInUpWays way) {
		// Null becomes credentials, so mSignUpWay is never null after this call.
		mSignUpWay = way == null ? SignInUpWays.CREDENTIALS : way;

		// the e-mail of a social sign up comes from Facebook / Google+
		final boolean withCredentials = mSignUpWay == SignInUpWays.CREDENTIALS;
		mEtEmail.setVisibility(withCredentials ? View.VISIBLE : View.GONE);
		findViewById(R.id.tvSocialSignUp).setVisibility(
				withCredentials ? View.GONE : View.VISIBLE);
	}

	// validation callbacks
	@Override
	public void onValidateEmailSuccess(String message) {
		// A success whose message equals the syntax or taken error string is handled as a failure.
		// Any other message moves on to password validation.
		if (message.equals(getString(R.string.email_syntax_err))
				|| message.equals(getString(R.string.email_taken_err))) {
			onValidateEmailFailure(message);
		} else {
			validatePassword();
		}
	}

	@Override
	public void onValidateEmailFailure(Object error) {
		showFieldError(mEtEmail, error);
	}

	@Override
	public void onValidatePasswordSuccess(String message) {
		// A success carrying the short-password message is handled as a failure. Otherwise sign up
		// proceeds.
		if (message.equals(getString(R.string.pass_short_err))) {
			onValidatePasswordFailure(message);
		} else {
			final boolean withCredentials = getSignUpWay() == SignInUpWays.CREDENTIALS;
			RequestFragment.doRequest(TAG_SIGN_UP_REQUEST,
					getSupportFragmentManager(),
					SignUpRequestFragment.newInstance(getSignUpWay(),
							withCredentials ? mEtEmail.getText().toString() : getSocialToken(),
							mEtPassword.getText().toString(),
							mCbSubscribe.isChecked()));
		}
	}

	@Override
	public void onValidatePasswordFailure(Object error) {
		showFieldError(mEtPassword, error);
	}

	// sign up callbacks (also called by EmailInputDialog)
	@Override
	public void onSignUpSuccess(final Profile profile) {
		final EmailInputDialog emailInputDialog = (EmailInputDialog) getFragment(TAG_EMAIL_INPUT_DIALOG);
		if (emailInputDialog != null) {
			// Dismissed when sign up came through the e-mail dialog. Allowing state loss avoids
			// the exception a plain dismiss throws after the state is saved.
			emailInputDialog.dismissAllowingStateLoss();
		}

		// the account exists: sign in with the same credentials or token
		final RequestFragment signInRequest;
		// Any way other than Facebook or Google+ signs in with the typed e-mail and password.
		switch (getSignUpWay()) {
			case FACEBOOK:
				signInRequest = SignInRequestFragment.newInstanceFacebook(getSocialToken());
				break;
			case GOOGLE_PLUS:
				signInRequest = SignInRequestFragment.newInstanceGooglePlus(getSocialToken());
				break;
			default:
				signInRequest = SignInRequestFragment.newInstanceCredentials(
						mEtEmail.getText().toString(), mEtPassword.getText().toString());
				break;
		}
		RequestFragment.doRequest(TAG_SIGN_IN_REQUEST,
				getSupportFragmentManager(), signInRequest);
	}

	@Override
	public void onSignUpFailure(final Object error) {
		// When Facebook supplies no e-mail, the server reports this code. The dialog then collects
		// the e-mail, reuses the typed password and signs up itself.
		if (getSignUpWay() == SignInUpWays.FACEBOOK
				&& error instanceof ErrorResponse
				&& "ERR_MISSING_EMAIL".equals(((ErrorResponse) error).getError())) {
			// Facebook gave no e-mail: ask for it, the dialog signs up itself
			final EmailInputDialog emailInputDialog = new EmailInputDialog();
			emailInputDialog.setPassword(mEtPassword.getText().toString());
			emailInputDialog.show(getSupportFragmentManager(), TAG_EMAIL_INPUT_DIALOG);
			return;
		}

		// While the e-mail dialog is open it owns the retry, so the way stays as it is; otherwise
		// the screen falls back to credentials.
		if (getFragment(TAG_EMAIL_INPUT_DIALOG) == null) {
			setSignUpWay(SignInUpWays.CREDENTIALS);
		}
		showError(error);
	}

	// sign in callbacks
	@Override
	public void onSignInSuccess(final String token,
			final long expirationDate, final boolean reactivated) {
		// The session is stored before the profile request, which uses the same token.
		AppContext.getInstance().userDidLoggedIn(token, expirationDate,
				reactivated);
		RequestFragment.doRequest(TAG_PROFILE_REQUEST,
				getSupportFragmentManager(),
				ProfileRequestFragment.newInstance(token, true));

		// The result is set at sign-in, so the caller sees success even if the profile fetch later
		// fails.
		setResult(RESULT_OK);
	}

	@Override
	public void onSignInFailure(final Object error) {
		setSignUpWay(SignInUpWays.CREDENTIALS);
		showError(error);
	}

	// profile callbacks
	@Override
	public void onProfileRequestSuccess(final Profile profile) {
		AppContext.getInstance().setProfile(profile);

		// The confirm panel appears only for an unconfirmed, non-empty e-mail; every other profile
		// finishes sign up.
		if (!profile.isEmailConfirmed() && profile.getEmail().length() > 0) {
			showConfirmEmail();
		} else {
			signUpFinished();
		}
	}

	@Override
	public void onProfileRequestFailure(final Object error) {
		// A failed profile fetch still ends sign up, because the session is already stored.
		signUpFinished();
	}

	private void signUpFinished() {
		// When S Health is enabled and available, the sync prompt is shown instead of finishing.
		if (SHealthUtils.isSHealthEnabledAndAvailable()) {
			SHealthUtils.askToEnableSHealthSync(this);
		} else {
			finish();
		}
	}

	// e-mail confirmation
	private void showConfirmEmail() {
		mConfirmEmailShown = true;
		findViewById(R.id.sign_up_plate).setVisibility(View.GONE);
		findViewById(R.id.confirm_email_plate).setVisibility(View.VISIBLE);
		// The notice uses an empty e-mail when AppContext holds no profile, for example after it
		// was rebuilt.
		final String email = AppContext.getInstance().isProfileInfoLoaded() ? AppContext
				.getInstance().getProfile().getEmail() : "";
		((TextView) findViewById(R.id.tvConfirmEmail)).setText(getString(
				R.string.activity_sign_up_confirm_email_notice, email));
	}

	@Override
	public void onResendConfirmationEmailSuccess() {
		Toast.makeText(this, R.string.activity_sign_up_confirmation_email_resent,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResendConfirmationEmailFailure(final Object error) {
		showError(error);
	}

	// errors
	private void showFieldError(final EditText et, final Object error) {
		// Only string or server errors mark the field. Other errors, such as no response, only
		// show a dialog.
		if (error instanceof String || error instanceof ErrorResponse) {
			et.setBackgroundResource(R.drawable.input_error);
			et.setHintTextColor(getResources().getColor(R.color.orange));
		}
		showError(error);
	}

	private void showError(final Object error) {
		String message = null;
		// Strings and server errors show their text. Any other error shows the no-connection
		// dialog when offline, otherwise a generic "server not responding" message.
		if (error instanceof String) {
			message = (String) error;
		} else if (error instanceof ErrorResponse) {
			message = ((ErrorResponse) error).getMessage();
		} else if (!AppUtils.isInternetAvailable(this)) {
			final NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
			noConnectionDialog.show(getSupportFragmentManager(),
					"noConnectionDialog");
			return;
		} else {
			message = getString(R.string.server_not_responding);
		}

		ErrorDialog errorDialog = ErrorDialog.newInstance(null, message);
		errorDialog.show(getSupportFragmentManager(), "errorDialog");
	}

	// EditText focus management
	private void updateEditTextState(EditText et) {
		// A field counts as valid when it has text or focus. An empty, unfocused field gets the
		// error look: leaving an empty e-mail field turns its hint orange.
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
		if (v instanceof EditText) {
			updateEditTextState((EditText) v);
		}
	}
}
