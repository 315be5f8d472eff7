/*
 * Process-wide singleton that holds the session token and its expiry (kept in private
 * SharedPreferences), the loaded profile, the search text and four search filters. Setters update
 * the in-memory field and then notify registered listeners. Notifications always run on the main
 * thread: directly when the caller is already there, otherwise posted through a main-looper
 * Handler. Filters are written only when pushFiltersToPreferences is called, using SearchModel's
 * filter string. They are rebuilt from that string at construction and whenever
 * loadFiltersFromPreferences runs.
 */
package com.caldato.baseapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.caldato.baseapp.http.model.Profile;
import com.caldato.baseapp.refine.CaloriesRefineItem;
import com.caldato.baseapp.refine.CheckBoxRefineItem;
import com.caldato.baseapp.refine.CheckBoxRefines;
import com.caldato.baseapp.refine.IngredientsRefineItem;
import com.caldato.baseapp.refine.RefineItem;
import com.caldato.baseapp.sqlite.DBUtil;
import com.caldato.baseapp.sqlite.TableBookmarks;
import com.caldato.baseapp.sqlite.model.SearchModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * App state: the session (kept in preferences), the profile, the search string and the search filters
 */
public class AppContext {

	public interface ProfileListener {
		void onUserLoginStatusChanged();

		void onUserProfileInfoChanged();
	}

	public interface FiltersListener {
		void onFiltersChanged();
	}

	private static final String TAG = "AppContext";
	private static final String PREFS_NAME = "app_context";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRATION_DATE = "expiration_date";
	private static final String KEY_FILTERS = "filters";
	// keys of the filters JSON made by SearchModel
	private static final String CALORIES_STRING = "calories", DIET_STRING = "dietTypes", INGREDIENTS_STRING = "ingredients",
			RESTRICTIONS_STRING = "restrictions";
	private static final String DIET_KEY = "diet", HEALTH_KEY = "health";

	private static AppContext sInstance;

	private final App mApp;
	private final SharedPreferences mPreferences;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Insertion-ordered: a listener registered twice is notified once, in the order of its first
	 * registration.
	 */
	private final Set<ProfileListener> mProfileListeners = new LinkedHashSet<ProfileListener>();
	private final Set<FiltersListener> mFiltersListeners = new LinkedHashSet<FiltersListener>();

	private String mToken;
	private long mExpirationDate;
	private Profile mProfile;
	private String mSearchString;
	private CaloriesRefineItem mCaloriesFilter;
	private IngredientsRefineItem mIngredientsFilter;
	private List<CheckBoxRefineItem> mDietFilter;
	private List<CheckBoxRefineItem> mRestrictionsFilter;

	/**
	 * Synchronized, so two threads that call this at the same time share one instance.
	 */
	public static synchronized AppContext getInstance() {
		// a new App (a new process; under Robolectric, a new test) starts from its own preferences
		if (sInstance == null || sInstance.mApp != App.getInstance()) {
			sInstance = new AppContext(App.getInstance());
		}
		return sInstance;
	}

	private AppContext(App app) {
		mApp = app;
		mPreferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mToken = mPreferences.getString(KEY_TOKEN, null);
		mExpirationDate = mPreferences.getLong(KEY_EXPIRATION_DATE, 0L);
		// Filters are therefore never null after construction. The filter notification sent here
		// reaches no one, because no listener can be registered yet.
		loadFiltersFromPreferences();
	}

	/* session */

	/**
	 * @param expirationDate epoch ms
	 */
	public void userDidLoggedIn(String token, long expirationDate, boolean reactivated) {
		mToken = token;
		mExpirationDate = expirationDate;
		// commit writes synchronously, so the token is on disk before the listeners are told of
		// the login.
		mPreferences.edit().putString(KEY_TOKEN, token).putLong(KEY_EXPIRATION_DATE, expirationDate).commit();
		notifyProfileListeners(true);
	}

	/**
	 * Forgets the token, the profile and the local bookmarks. May be called from a worker thread.
	 */
	public void logoutUser() {
		mToken = null;
		mExpirationDate = 0L;
		mPreferences.edit().remove(KEY_TOKEN).remove(KEY_EXPIRATION_DATE).commit();
		mProfile = null;
		DBUtil.executeDBRequest(new TableBookmarks.DeleteBookmarks());
		// Both callbacks fire, login status first and then profile info, because the profile was
		// cleared as well.
		notifyProfileListeners(true);
		notifyProfileListeners(false);
	}

	public boolean isUserLoggedIn() {
		// A stored but expired token counts as logged out: with an expiry of 1000 ms and the clock
		// at 2000 ms this returns false. getToken still returns that token.
		return mToken != null && mExpirationDate > System.currentTimeMillis();
	}

	public String getToken() {
		return mToken;
	}

	/* profile */

	public Profile getProfile() {
		return mProfile;
	}

	public void setProfile(Profile profile) {
		mProfile = profile;
		notifyProfileListeners(false);
	}

	public boolean isProfileInfoLoaded() {
		return mProfile != null;
	}

	/* listeners */

	public void registerProfileListener(ProfileListener listener) {
		mProfileListeners.add(listener);
	}

	public void unregisterProfileListener(ProfileListener listener) {
		mProfileListeners.remove(listener);
	}

	public void registerFilterListener(FiltersListener listener) {
		mFiltersListeners.add(listener);
	}

	public void unregisterFilterListener(FiltersListener listener) {
		mFiltersListeners.remove(listener);
	}

	private void notifyProfileListeners(final boolean loginStatusChanged) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Iterates over a copy, so a listener may unregister itself inside its callback
				// without breaking the loop.
				for (ProfileListener listener : new ArrayList<ProfileListener>(mProfileListeners)) {
					if (loginStatusChanged) {
						listener.onUserLoginStatusChanged();
					} else {
						listener.onUserProfileInfoChanged();
					}
				}
			}
		});
	}

	private void notifyFiltersListeners() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				for (FiltersListener listener : new ArrayList<FiltersListener>(mFiltersListeners)) {
					listener.onFiltersChanged();
				}
			}
		});
	}

	private void runOnMainThread(Runnable runnable) {
		// logoutUser may run on a worker thread. On the main thread the listeners run
		// synchronously, before the setter returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mMainHandler.post(runnable);
		}
	}

	/* search string */

	public String getSearchString() {
		return mSearchString;
	}

	public void setSearchString(String searchString) {
		mSearchString = searchString;
	}

	/* filters */

	public CaloriesRefineItem getCaloriesFilter() {
		return mCaloriesFilter;
	}

	public void setCaloriesFilter(CaloriesRefineItem caloriesFilter) {
		mCaloriesFilter = caloriesFilter;
		notifyFiltersListeners();
	}

	public IngredientsRefineItem getIngredientsFilter() {
		return mIngredientsFilter;
	}

	public void setIngredientsFilter(IngredientsRefineItem ingredientsFilter) {
		mIngredientsFilter = ingredientsFilter;
		notifyFiltersListeners();
	}

	/**
	 * @return every "diet" item, selected or not
	 */
	public List<CheckBoxRefineItem> getDietFilter() {
		return mDietFilter;
	}

	public void setDietFilter(List<CheckBoxRefineItem> dietFilter) {
		mDietFilter = dietFilter;
		notifyFiltersListeners();
	}

	/**
	 * @return every "health" item, selected or not
	 */
	public List<CheckBoxRefineItem> getRestrictionsFilter() {
		return mRestrictionsFilter;
	}

	public void setRestrictionsFilter(List<CheckBoxRefineItem> restrictionsFilter) {
		mRestrictionsFilter = restrictionsFilter;
		notifyFiltersListeners();
	}

	/**
	 * @return the selected filters: calories, ingredients, diet items, restriction items
	 */
	public List<RefineItem> getAllSelectedFilters() {
		List<RefineItem> filters = new ArrayList<RefineItem>();
		// Relies on all four filter fields being non-null, as construction and clearAllFilters
		// leave them. The result is ordered calories, ingredients, diet items, then restriction
		// items.
		if (mCaloriesFilter.isSelected()) {
			filters.add(mCaloriesFilter);
		}
		if (mIngredientsFilter.isSelected()) {
			filters.add(mIngredientsFilter);
		}
		for (CheckBoxRefineItem item : mDietFilter) {
			if (item.isSelected()) {
				filters.add(item);
			}
		}
		for (CheckBoxRefineItem item : mRestrictionsFilter) {
			if (item.isSelected()) {
				filters.add(item);
			}
		}
		return filters;
	}

	public boolean hasSelectedFilters() {
		return !getAllSelectedFilters().isEmpty();
	}

	public void clearAllFilters() {
		// Fresh, unselected items. Nothing is written to preferences here, so a later
		// loadFiltersFromPreferences brings back the last pushed selection.
		mCaloriesFilter = new CaloriesRefineItem();
		mIngredientsFilter = new IngredientsRefineItem();
		mDietFilter = CheckBoxRefines.createItems(DIET_KEY);
		mRestrictionsFilter = CheckBoxRefines.createItems(HEALTH_KEY);
		notifyFiltersListeners();
	}

	public void pushFiltersToPreferences() {
		// Only selected items are serialized, in SearchModel's filter format, whose keys are the
		// ones read back in loadFiltersFromPreferences.
		String filters = new SearchModel(System.currentTimeMillis(), null, getAllSelectedFilters()).getFiltersString();
		mPreferences.edit().putString(KEY_FILTERS, filters).commit();
	}

	/**
	 * Replaces the filters with the ones last pushed (none selected if nothing was pushed)
	 */
	public void loadFiltersFromPreferences() {
		// Starts from an empty object, so missing or malformed saved data leads to the same
		// defaults as keys absent from valid JSON.
		JSONObject json = new JSONObject();
		String filters = mPreferences.getString(KEY_FILTERS, null);
		if (filters != null) {
			try {
				json = new JSONObject(filters);
			} catch (JSONException e) {
				Log.e(TAG, "loadFiltersFromPreferences: " + filters, e);
			}
		}
		// With the null fallback, fromJson receives null when the key is absent.
		mCaloriesFilter = CaloriesRefineItem.fromJson(json.optString(CALORIES_STRING, null));
		mIngredientsFilter = IngredientsRefineItem.fromJson(json.optString(INGREDIENTS_STRING, null));
		mDietFilter = createItems(DIET_KEY, json.optJSONArray(DIET_STRING));
		mRestrictionsFilter = createItems(HEALTH_KEY, json.optJSONArray(RESTRICTIONS_STRING));
		notifyFiltersListeners();
	}

	/**
	 * Builds the full item list for the key and selects each item whose value equals a saved code.
	 * For example, saved codes ["a"] select only the item whose value is "a". Codes with no
	 * matching item are ignored, and a null array leaves everything unselected.
	 */
	private static List<CheckBoxRefineItem> createItems(String key, JSONArray selectedCodes) {
		List<CheckBoxRefineItem> items = CheckBoxRefines.createItems(key);
		if (selectedCodes != null) {
			for (int i = 0; i < selectedCodes.length(); i++) {
				for (CheckBoxRefineItem item : items) {
					if (item.getValue().equals(selectedCodes.optString(i))) {
						item.setSelected(true);
					}
				}
			}
		}
		return items;
	}
}
