/*
 * Base activity for the app's screens. It forwards create, start and stop to the analytics helper.
 * While resumed, it registers the activity as an AppContext profile listener when the activity
 * implements that interface. It also provides fragment lookup by tag and shows the info and menu
 * dialogs that nav bar buttons call through android:onClick.
 */
package com.caldato.baseapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caldato.baseapp.dialogs.InfoDialog;
import com.caldato.baseapp.dialogs.MenuDialog;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;

public class BaseFragmentActivity extends FragmentActivity {
	private static final String TAG_INFO_DIALOG = "infoDialog";
	private static final String TAG_MENU_DIALOG = "menuDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsHelper.onActivityCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalyticsHelper.onActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the screens that implement ProfileListener follow the login status while shown
		if (this instanceof AppContext.ProfileListener) {
			AppContext.getInstance().registerProfileListener((AppContext.ProfileListener) this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so a paused screen gets no callbacks and the
		// singleton keeps no reference to it. Subclasses that override these methods must call
		// super for this pairing to hold.
		if (this instanceof AppContext.ProfileListener) {
			AppContext.getInstance().unregisterProfileListener((AppContext.ProfileListener) this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalyticsHelper.onActivityStop(this);
	}

	public Fragment getFragment(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	public void showInfoDialog(String infoURL) {
		InfoDialog.newInstance(infoURL).show(getSupportFragmentManager(), TAG_INFO_DIALOG);
	}

	/**
	 * android:onClick of the nav bar back buttons
	 */
	public void onNavBarBackPressed(View v) {
		onBackPressed();
	}

	/**
	 * android:onClick of the nav bar menu buttons
	 */
	public void onMenuClicked(View v) {
		new MenuDialog().show(getSupportFragmentManager(), TAG_MENU_DIALOG);
	}
}
