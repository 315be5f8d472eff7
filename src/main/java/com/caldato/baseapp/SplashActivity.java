/*
 * Shows the splash screen while it records a campaign referrer from the launching link and fetches
 * the freshly picked recipes. The next step does not depend on whether that fetch succeeds:
 * searchResult and searchError route the same way. A logged-in user then gets a profile request.
 * The profile outcome decides between the health-profile sync screen from SHealthUtils and the
 * home screen. A logged-out user goes straight home. Every path ends by finishing this activity.
 */
package com.caldato.baseapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.caldato.baseapp.fragments.FreshlyPickedRequestFragment;
import com.caldato.baseapp.fragments.ProfileRequestFragment;
import com.caldato.baseapp.fragments.RequestFragment;
import com.caldato.baseapp.fragments.SearchRequestListener;
import com.caldato.baseapp.http.model.Profile;
import com.caldato.baseapp.shealth.SHealthUtils;
import com.caldato.baseapp.sqlite.model.PageModel;
import com.caldato.baseapp.sqlite.model.SearchModel;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;
import com.caldato.baseapp.utils.SharedPreferencesUtil;

import java.util.concurrent.TimeUnit;

/**
 * Show splash/welcome screen. Track the referrer for analytics while here.
 */
public class SplashActivity extends BaseFragmentActivity implements SearchRequestListener, ProfileRequestFragment.ProfileRequestListener
{

	/**
	 * The referrer is read before the recipe request is sent. The screen then waits for one of the
	 * search callbacks below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		//check if there is any tracking info on this activity
		trackCampaign();
		
		//load the freshly picked recipes
		loadFreshlyPicked();
	}
	
	/**
	 * Takes the "referrer" query parameter of the URI that opened the activity. For example, a
	 * link ending in ?referrer=promo sets the tracker's referrer to "promo". A launch with no
	 * data, or with no such parameter, leaves the tracker untouched.
	 */
	private void trackCampaign()
	{
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null && uri.getQueryParameter("referrer") != null)
		{
			GoogleAnalyticsHelper.getTracker().setReferrer(uri.getQueryParameter("referrer"));
		}
	}
	
	private void loadFreshlyPicked()
	{
		//load the fragment and send the request
		RequestFragment.doRequest(getSupportFragmentManager(), FreshlyPickedRequestFragment.newInstance());
	}

	/**
	 * The search data is ignored here; only the login state picks the next step. A logged-in
	 * user's profile is requested with the stored token and handled by onProfileRequestSuccess or
	 * onProfileRequestFailure.
	 */
	@Override
	public void searchResult(SearchModel searchModel, PageModel pageModel)
	{
		if (AppContext.getInstance().isUserLoggedIn())
		{
			RequestFragment.doRequest(getSupportFragmentManager(), ProfileRequestFragment.newInstance(AppContext.getInstance().getToken(), false));
		}
		else
		{
			gotoHomeScreen();
		}
	}

	@Override
	public void searchError(Object error)
	{
		//continue even if the freshly picked request failed
		if (AppContext.getInstance().isUserLoggedIn())
		{
			RequestFragment.doRequest(getSupportFragmentManager(), ProfileRequestFragment.newInstance(AppContext.getInstance().getToken(), false));
		}
		else
		{
			gotoHomeScreen();
		}
	}
	
	/**
	 * finish() runs before startActivity, so the splash leaves the back stack and pressing back on
	 * the home screen does not return here.
	 */
	private void gotoHomeScreen()
	{
		//close this activity
		finish();
		
		//go to the home activity
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		
		//fade transition
		overridePendingTransition(R.anim.fade_show, R.anim.fade_hide);
	}
	
	
	/**
	 * The profile is stored in AppContext before either navigation step below.
	 */
	@Override
	public void onProfileRequestSuccess(Profile profile)
	{
		AppContext.getInstance().setProfile(profile);
		

		// The sync screen is chosen only when the health service is enabled and available, the
		// user allowed syncing, and the last sync is more than seven days old. For example, a sync
		// at time T qualifies once the clock passes T + 604800000 ms.
		if (SHealthUtils.isSHealthEnabledAndAvailable() && SharedPreferencesUtil.isUserAllowedSHealthSync(this)
				&& (SharedPreferencesUtil.getLastSyncTimeWithSHealthProfile(this) + TimeUnit.DAYS.toMillis(7)) < System.currentTimeMillis())
		{
			// Finishes first, like gotoHomeScreen, then shows the sync screen with the same fade.
			finish();
			SHealthUtils.showSyncWithSHealthProfile(this);
			overridePendingTransition(R.anim.fade_show, R.anim.fade_hide);
		}
		else
		{
			gotoHomeScreen();
		}
	}

	/**
	 * A failed profile fetch still leads to the home screen.
	 */
	@Override
	public void onProfileRequestFailure(Object error)
	{
		gotoHomeScreen();		
	}
}
