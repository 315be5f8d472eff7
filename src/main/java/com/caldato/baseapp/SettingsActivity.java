/*
 * Shows the signed-in user's profile (email, user name, full name, gender and picture) and lets
 * each part be edited through dialogs opened from the click handlers. onCreate sets up the view
 * and starts a profile refresh request. Its result is stored in AppContext through
 * onProfileRequestSuccess. The screen redraws from AppContext in updateView whenever onResume or
 * the profile listener callback finds the profile loaded. The listener is registered in onResume
 * and removed in onPause, so redraws and login-state checks run only while the activity is in the
 * foreground, and a logged-out state or a failed profile request closes the activity.
 */
package com.caldato.baseapp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldato.baseapp.dialogs.ErrorDialog;
import com.caldato.baseapp.dialogs.profileDialogs.ChangeEmailDialog;
import com.caldato.baseapp.dialogs.profileDialogs.ChangePasswordDialog;
import com.caldato.baseapp.dialogs.profileDialogs.ChangePersonalDataDialog;
import com.caldato.baseapp.dialogs.profileDialogs.ChangeUserNameDialog;
import com.caldato.baseapp.dialogs.profileDialogs.DeactivateAccountDialog;
import com.caldato.baseapp.fragments.ProfileRequestFragment;
import com.caldato.baseapp.fragments.RequestFragment;
import com.caldato.baseapp.http.model.ErrorResponse;
import com.caldato.baseapp.http.model.Profile;
import com.caldato.baseapp.shealth.SHealthUtils;
import com.caldato.baseapp.utils.FontUtil;
import com.caldato.baseapp.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Locale;

public class SettingsActivity extends BaseFragmentActivity implements
		AppContext.ProfileListener, ProfileRequestFragment.ProfileRequestListener {
	/**
	 * Tag under which the profile request fragment is added, so that onBackPressed can find it
	 * again and stop it.
	 */
	private static final String TAG_PROFILE_REQUEST = "TAG_PROFILE_REQUEST";

	// shealth related variables
	private CheckBox mSyncWithSHealthCB;

	/**
	 * Built once in onCreate with both memory and disk caching, and reused for every user picture
	 * load in updateView.
	 */
	private DisplayImageOptions mUserPicDisplayImageOptions;

	// lifecycle callbacks
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		// set activity title font type to Georgia
		final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(FontUtil.getGeorgia());

		// When S Health is unavailable, the checkbox is never bound and stays null, and its row
		// and divider are hidden; updateView repeats this check before it touches the checkbox.
		if (SHealthUtils.isSHealthEnabledAndAvailable()) {
			mSyncWithSHealthCB = (CheckBox) findViewById(R.id.cbSyncWithSHealth);
			mSyncWithSHealthCB
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Each toggle writes the choice to shared preferences at once,
							// including toggles caused by setChecked in updateView when the state
							// actually changes.
							syncWithSHealth(isChecked);
						}
					});
		} else {
			findViewById(R.id.sync_with_shealth_container).setVisibility(
					View.GONE);
			findViewById(R.id.sync_with_shealth_divider).setVisibility(View.GONE);
		}

		mUserPicDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).cacheInMemory(true).build();

		// actualize user profile up to date
		RequestFragment.doRequest(TAG_PROFILE_REQUEST,
				getSupportFragmentManager(), ProfileRequestFragment
						.newInstance(AppContext.getInstance().getToken(), true));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Login may have ended while this screen was paused and the listener was not registered,
		// so the state is checked again here.
		if (!AppContext.getInstance().isUserLoggedIn()) {
			finish();
		} else {
			AppContext.getInstance().registerProfileListener(this);
			// If the profile is not loaded yet, the view stays as laid out until
			// onUserProfileInfoChanged reports the profile.
			if (AppContext.getInstance().isProfileInfoLoaded()) {
				updateView();
			}
		}
	}

	@Override
	public void onPause() {
		// Removed before super so that no profile or login callback reaches a paused activity.
		AppContext.getInstance().unregisterProfileListener(this);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Stops a profile refresh that is still running when the user leaves; getFragment gives
		// null when no fragment is found under the tag.
		RequestFragment fragment = (RequestFragment) getFragment(TAG_PROFILE_REQUEST);
		if (fragment != null) {
			fragment.stopRequest();
		}
		super.onBackPressed();
	}

	/**
	 * Redraws every profile field from AppContext; its callers only invoke it once the profile is
	 * loaded.
	 */
	private void updateView() {
		Profile profile = AppContext.getInstance().getProfile();

		TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
		tvEmail.setText(profile.getEmail());

		TextView tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserName.setText(profile.getUserName());

		TextView tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(profile.getFullName());

		// Capitalises the first letter and lower-cases the rest, so "FEMALE" becomes "Female" and
		// "m" becomes "M"; a null or empty gender gives an empty string.
		String genderString = TextUtils
				.isEmpty(profile.getGender()) ? ""
				: profile.getGender().substring(0, 1)
						.toUpperCase(Locale.getDefault())
						+ profile.getGender()
								.substring(1, profile.getGender().length())
								.toLowerCase(Locale.getDefault());
		TextView tvGender = (TextView) findViewById(R.id.tvGender);
		tvGender.setText(genderString);

		// user picture
		final View imagePlate = findViewById(R.id.imagePlate);
		// The picture row and its divider stay hidden until the image finishes loading, so a
		// failed load leaves no empty frame.
		imagePlate.setVisibility(View.GONE);
		final View imagePlateDivider = findViewById(R.id.imagePlateDivider);
		imagePlateDivider.setVisibility(View.GONE);
		ImageView ivUserPic = (ImageView) findViewById(R.id.ivUserPic);

		ImageLoader.getInstance().displayImage(
				profile.getImageUrl(Profile.ProfileImageSize.BIG), ivUserPic,
				mUserPicDisplayImageOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imagePlate.setVisibility(View.VISIBLE);
						imagePlateDivider.setVisibility(View.VISIBLE);
					}
				});

		if (SHealthUtils.isSHealthEnabledAndAvailable()) {
			// Shows the stored preference; if this changes the checkbox state, the listener writes
			// the same value back.
			mSyncWithSHealthCB.setChecked(SharedPreferencesUtil
					.isUserAllowedSHealthSync(this));
		}
	}

	private void syncWithSHealth(final boolean isEnabled) {
		SharedPreferencesUtil.setUserAllowedSHealthSync(this, isEnabled);
	}

	// click callbacks
	public void onEditEmailClicked(final View v) {
		ChangeEmailDialog dialog = new ChangeEmailDialog();
		dialog.show(getSupportFragmentManager(), "changeEmailDialog");
	}

	public void onChangePasswordClicked(final View v) {
		ChangePasswordDialog dialog = new ChangePasswordDialog();
		dialog.show(getSupportFragmentManager(), "changePasswordDialog");
	}

	public void onEditUsernameClicked(final View v) {
		ChangeUserNameDialog dialog = new ChangeUserNameDialog();
		dialog.show(getSupportFragmentManager(), "changeUserNameDialog");
	}

	public void onEditPersonalDataClicked(final View v) {
		ChangePersonalDataDialog dialog = new ChangePersonalDataDialog();
		dialog.show(getSupportFragmentManager(), "changePersonalDataDialog");
	}

	public void onDeactivateAccountClicked(final View v) {
		DeactivateAccountDialog dialog = new DeactivateAccountDialog();
		dialog.show(getSupportFragmentManager(), "deactivateAccountDialog");
	}

	@Override
	public void onUserLoginStatusChanged() {
		// Called through the profile listener registered in onResume; only a logout matters here.
		if (!AppContext.getInstance().isUserLoggedIn()) {
			finish();
		}
	}

	@Override
	public void onUserProfileInfoChanged() {
		if (AppContext.getInstance().isProfileInfoLoaded()) {
			updateView();
		}
	}

	// load profile callbacks
	@Override
	public void onProfileRequestSuccess(final Profile profile) {
		// Only stores the profile; the screen is redrawn through onUserProfileInfoChanged or the
		// next onResume, not here.
		AppContext.getInstance().setProfile(profile);
	}

	@Override
	public void onProfileRequestFailure(final Object error) {
		// The message stays null when the error is neither a String nor an ErrorResponse.
		String message = null;
		if (error instanceof String) {
			message = (String) error;
		} else if (error instanceof ErrorResponse) {
			message = ((ErrorResponse) error).getMessage();
		}

		ErrorDialog errorDialog = ErrorDialog.newInstance(null, message);
		errorDialog.show(getSupportFragmentManager(), "errorDialog");
		// Dismissing the error dialog finishes this activity, so a failed refresh always ends the
		// settings screen once the user closes the message.
		errorDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				finish();
			}
		});
	}
}
