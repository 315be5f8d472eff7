/*
 * Runs the search whose text arrives in the intent and then routes the user to the results or to
 * an error screen. onCreate first looks in the local database for the same text and filters with a
 * stored first page. If one is found and the user is logged out, RecipesActivity opens after a 500
 * ms timer; otherwise a SearchRequestFragment fetches page 1. searchResult opens RecipesActivity
 * on success, or asks for autocomplete suggestions and passes the first differing one to
 * ErrorActivity. A network error shows a dialog that closes this screen when dismissed.
 */
package com.caldato.baseapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.caldato.baseapp.custom.SearchBar;
import com.caldato.baseapp.dialogs.NoConnectionDialog;
import com.caldato.baseapp.fragments.RequestFragment;
import com.caldato.baseapp.fragments.SearchRequestFragment;
import com.caldato.baseapp.fragments.SearchRequestListener;
import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.HTTPServiceProxyListener;
import com.caldato.baseapp.http.impl.AutoCompleteRequest;
import com.caldato.baseapp.refine.CaloriesRefineItem;
import com.caldato.baseapp.refine.CheckBoxRefineItem;
import com.caldato.baseapp.refine.IngredientsRefineItem;
import com.caldato.baseapp.refine.RefineItem;
import com.caldato.baseapp.sqlite.DBUtil;
import com.caldato.baseapp.sqlite.TablePages;
import com.caldato.baseapp.sqlite.TableSearches;
import com.caldato.baseapp.sqlite.model.PageModel;
import com.caldato.baseapp.sqlite.model.SearchModel;
import com.caldato.baseapp.utils.DisplayUtil;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseFragmentActivity implements SearchRequestListener, HTTPServiceProxyListener,
        SearchBar.SearchBarListener {

	public static final String ARG_SEARCH = "ARG_SEARCH";
    private static final String ARG_CURRENT_SEARCH_STRING = "ARG_CURRENT_SEARCH_STRING";

    private static final String TAG_SEARCH_REQUEST = "TAG_SEARCH_REQUEST";

    SearchBar _sb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		
		// Stays null without the extra, and then no request is made; only the search bar is set
		// up.
		String searchString = null;
		if (getIntent().hasExtra(ARG_SEARCH)) {
			searchString = getIntent().getStringExtra(ARG_SEARCH);
		}

        _sb = (SearchBar)findViewById(R.id.searchBar);
        _sb.setListener(this);

        if(DisplayUtil.isTabletDevice(this)) {
            _sb.setMode(SearchBar.SearchBarMode.BUTTON_MODE);
        }

        _sb.setText(searchString);

        if(searchString != null) {

            List<RefineItem> allSelectedFilters = AppContext.getInstance().getAllSelectedFilters();

            // checkDBCache also deletes any stored my-recipes searches before it looks anything
            // up.
            final SearchModel cache = checkDBCache(searchString, allSelectedFilters);

            // Logged-in users always go to the network, even when a cached copy exists.
            if(cache != null && !AppContext.getInstance().isUserLoggedIn()) {

                // The Timer runs its task on a separate thread after 500 ms, and cancelling it
                // after that one run lets the thread end.
                final Timer timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(SearchActivity.this, RecipesActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
                        // RecipesActivity in the task, this one included.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(RecipesActivity.ARG_SEARCH_MODEL_ID, cache.getId());
                        startActivity(intent);
                        timer.cancel();
                    }
                }, 500);
            } else {

                // Page 1 with search id -1 asks for a new search rather than another page of a
                // stored one.
                RequestFragment.doRequest(TAG_SEARCH_REQUEST, getSupportFragmentManager(),
                        SearchRequestFragment.newInstance(1L, -1L, searchString, AppContext.getInstance().getToken()));
            }

            // Stored in AppContext on both paths, whether the cache or the network was used.
            AppContext.getInstance().setSearchString(searchString);
            AppContext.getInstance().pushFiltersToPreferences();

            trackSearch(searchString, allSelectedFilters);
        }

        // Saved search bar text overrides the text from the intent.
        if(savedInstanceState != null) {
            _sb.setText(savedInstanceState.getString(ARG_CURRENT_SEARCH_STRING));
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_CURRENT_SEARCH_STRING, _sb.getText());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppContext.getInstance().registerFilterListener(_sb);
        _sb.update(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppContext.getInstance().unregisterFilterListener(_sb);
    }

    /*
     * helper methods
     */

    private void removeMyRecipesSearch() {

        // Deletes the stored searches whose text equals the my-recipes query inside a transaction;
        // exceptions are printed and not rethrown, and the transaction is ended only if it is
        // still open.
        try {

            DBUtil.beginTransaction();
            DBUtil.executeDBRequest(new TableSearches.RemoveSearchesByText(
                    getResources().getString(R.string.search_my_recipes_query)));
            DBUtil.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (DBUtil.inTransaction())
                DBUtil.endTransaction();
        }
    }

    /**
     * Returns the stored search only when its first page is also stored, e.g. a matching search
     * row without page 1 yields null and so leads to a network request; the probe model carries
     * the current time.
     */
    private SearchModel checkDBCache(String query, List<RefineItem> allSelectedFilters) {

        SearchModel result = null;

        removeMyRecipesSearch();

        SearchModel search = new SearchModel(System.currentTimeMillis(), query, allSelectedFilters);

        SearchModel searchModel = DBUtil.executeDBRequest(new TableSearches.GetSearchesByTextAndRefines(search));

        if (searchModel != null) {
            PageModel pageModel = DBUtil.executeDBRequest(new TablePages.GetPageBySearchAndPageNumber(searchModel, 1L));
            result = (pageModel == null) ? null : searchModel;
        }

        return result;

    }

    /**
     * Builds an analytics label in which the diet and allergy values are comma-joined, e.g. vegan
     * and paleo give "vegan,paleo", while only the last calories and ingredients items are kept. A
     * checkbox filter in any group other than DIET or ALLERGIES throws IllegalArgumentException.
     */
    private void trackSearch(String searchString, List<RefineItem> allSelectedFilters) {
		
		String calFilter="";
		String ingredientsFilter="";
		StringBuilder dietFilter = new StringBuilder();
		StringBuilder allergiesFilter = new StringBuilder();

		for (RefineItem refineItem : allSelectedFilters) {

			if (refineItem instanceof CheckBoxRefineItem) {

				switch (((CheckBoxRefineItem) refineItem).getUIGroup()) {
					case DIET:
						dietFilter.append(refineItem.getValue()).append(",");
						break;
					case ALLERGIES:
						allergiesFilter.append(refineItem.getValue()).append(",");
						break;
					default:
						throw new IllegalArgumentException("filter isn't supported");
				}
			} else if (refineItem instanceof CaloriesRefineItem) {
				calFilter = refineItem.getValue();
			} else if (refineItem instanceof IngredientsRefineItem) {
				ingredientsFilter = refineItem.getValue();
			}
		}

		if(dietFilter.length() > 0)
			dietFilter.deleteCharAt(dietFilter.length() - 1); //remove "," at the end
		if(allergiesFilter.length() > 0)
			allergiesFilter.deleteCharAt(allergiesFilter.length() - 1);//remove "," at the end
		
		GoogleAnalyticsHelper.sendEvent("AndroidApp","search", searchString+" diet_filter="+dietFilter+" calories_filter="+calFilter+" ingredients_filter="+ingredientsFilter+" allergies_filter="+allergiesFilter,0L);
	}

    /*
     * activity lifecycle interface implementation
     */

	@Override
	public void onBackPressed() {

		// Any in-flight search request is stopped before the screen closes.
		SearchRequestFragment srf = (SearchRequestFragment) getFragment(TAG_SEARCH_REQUEST);
        if (srf != null) {
			srf.stopRequest();
        }
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

    /**
     * Matches the signature Android uses for onClick handlers named in a layout.
     */
    public void onCancelClicked(View v) {
		SearchRequestFragment srf = (SearchRequestFragment) getFragment(TAG_SEARCH_REQUEST);
        if (srf != null)
            srf.stopRequest();

		setResult(RESULT_CANCELED);
        finish();
    }

    /* SearchRequestListener interface implementation */

	@Override
    public void searchResult(SearchModel searchModel, PageModel pageModel) {

		// Success means both models are present, or the query is the my-recipes search, which
		// opens the results even without a page.
		if ((searchModel != null && pageModel != null) || 
                (searchModel != null && searchModel.getSearch().equals(getResources().getString(R.string.search_my_recipes_query)))) {

			Intent intent = new Intent(this, RecipesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(RecipesActivity.ARG_SEARCH_MODEL_ID, searchModel.getId());
			startActivity(intent);

		} else {

            // A failed search falls back to autocomplete on the current search bar text, and the
            // outcome lands in onResponse, onError or onSystemError.
            AutoCompleteRequest suggestRequest = new AutoCompleteRequest(_sb.getText());

            suggestRequest.setTaskListener(this);
            suggestRequest.execute(this);
		}
	}

	@Override
	public void searchError(Object error) {

        // Dismissing the dialog finishes this activity.
        NoConnectionDialog noConnectionDialog = new NoConnectionDialog();

        noConnectionDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                SearchActivity.this.finish();

            }
        });

        noConnectionDialog.show(getSupportFragmentManager(), "noConnectionDialog");
	}

    /* HTTPServiceProxyListener interface implementation */

    @Override
    public void onStartService(HTTPServiceProxy sender, boolean firstStart) {

    }

    @Override
    public void onInProgress(HTTPServiceProxy sender) {

    }

    @Override
    public void onResponse(HTTPServiceProxy sender, Object response) {

        String suggest = null;

        // Takes the first suggestion whose text differs from what was typed; if none differs, the
        // error screen gets null, and a response that is not a list opens nothing.
        if(response instanceof ArrayList<?>) {
            for(Object item : ((ArrayList<?>) response)) {
                SearchModel suggestion = (SearchModel) item;
                if (!suggestion.getSearch().equals(_sb.getText())) {
                    suggest = suggestion.getSearch();
                    break;
                }
            }

            showErrorActivityWithSuggestion(suggest);
        }
    }

    @Override
    public void onError(HTTPServiceProxy sender, Object error) {

        showErrorActivityWithSuggestion(null);
    }

    @Override
    public void onSystemError(HTTPServiceProxy sender, Exception ex) {

        showErrorActivityWithSuggestion(null);
    }

    private void showErrorActivityWithSuggestion(String suggestion) {

        Intent intent = new Intent(this, ErrorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ARG_RESUME_WITH_SUGGESTION", suggestion);
        startActivity(intent);
    }

    /* SearchBarListener section */

    @Override
    public void onSearchEditStarted() {

    }

    @Override
    public void onSearchEditCanceled() {

    }

    /**
     * A new search starts a fresh SearchActivity with the search bar text as its query.
     */
    @Override
    public void onSearchStarted() {
        Intent i = new Intent(this, SearchActivity.class);
        i.putExtra(SearchActivity.ARG_SEARCH, _sb.getText());
        startActivity(i);
    }
}
