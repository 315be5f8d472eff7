/*
 * Shows the recipes of one stored search in a grid, backed by a database cursor that this activity
 * owns. onCreate finds the search id in the intent or the saved state and reads the SearchModel
 * from the database. Each onStart runs loadCursor, which queries off the main thread and swaps the
 * result into the adapter, and each onStop detaches and closes the cursor. When the adapter
 * reports the end of the grid, onLoadMore requests the next page through a SearchRequestFragment,
 * and searchResult reloads the cursor. _requestSent keeps more than one page request from running
 * at a time.
 */
package com.caldato.baseapp;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.caldato.baseapp.adapters.RecipesGridAdapter;
import com.caldato.baseapp.custom.LoadMoreListener;
import com.caldato.baseapp.custom.SearchBar;
import com.caldato.baseapp.fragments.RequestFragment;
import com.caldato.baseapp.fragments.SearchRequestFragment;
import com.caldato.baseapp.fragments.SearchRequestListener;
import com.caldato.baseapp.sqlite.DBUtil;
import com.caldato.baseapp.sqlite.TablePages;
import com.caldato.baseapp.sqlite.TableRecipes;
import com.caldato.baseapp.sqlite.TableSearches;
import com.caldato.baseapp.sqlite.model.PageModel;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.sqlite.model.SearchModel;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.DisplayUtil;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class RecipesActivity extends BaseFragmentActivity implements SearchBar.SearchBarListener, LoadMoreListener,
		SearchRequestListener, AppContext.ProfileListener {

	private static final String ARG_START_IN_EDIT_MODE = "ARG_START_IN_EDIT_MODE";
    private static final String ARG_GRID_VIEW_SCROLL_POSITION = "ARG_GRID_VIEW_SCROLL_POSITION";
    private static final String ARG_CURRENT_SEARCH_STRING = "ARG_CURRENT_SEARCH_STRING";
    public static final String ARG_SEARCH_MODEL_ID = "ARG_SEARCH_MODEL_ID";
	private static final String TAG_SEARCH_REQUEST = "TAG_SEARCH_REQUEST";

	/**
	 * Stays -1 when neither the intent nor the saved state carries an id; onSaveInstanceState
	 * writes it back so a recreated screen keeps the same search.
	 */
	private long _searchModelID = -1;
    private SearchModel _searchModel;
    /**
     * Replaced only in onPostExecute, which closes the previous cursor first; also closed in
     * onStop and onDestroy, and lent to the adapter through swapCursor.
     */
    private Cursor _recipesCursor;

    /**
     * Restored from saved state or recorded in onPause, then consumed once by onResume.
     */
    private boolean _startInEditMode;
    /**
     * First visible grid position, recorded in onStop, searchResult and the saved state, and
     * reapplied after every cursor load.
     */
    private int _scrollPosition;

	private RecipesGridAdapter mRecipesGridAdapter;

	private View mLoadMoreIndicator;
  
	private GridView _recipesGridView;

    private SearchBar _sb;

    /**
     * True from the moment a next-page request is sent until loadCursor finishes or searchError
     * runs.
     */
    private volatile boolean _requestSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipes);

		// The intent extra takes priority, so when both sources hold an id the intent's value is
		// used.
		if (getIntent().hasExtra(ARG_SEARCH_MODEL_ID)) {
			_searchModelID = getIntent().getLongExtra(ARG_SEARCH_MODEL_ID, -1);
		} else if (savedInstanceState != null && savedInstanceState.containsKey(ARG_SEARCH_MODEL_ID)) {
			_searchModelID = savedInstanceState.getLong(ARG_SEARCH_MODEL_ID);
		}

        _searchModel = DBUtil.executeDBRequest(new TableSearches.GetSearchByID(_searchModelID));

        _sb = (SearchBar)findViewById(R.id.searchBar);
        _sb.setListener(this);

        if(DisplayUtil.isTabletDevice(this)) {
            _sb.setMode(SearchBar.SearchBarMode.BUTTON_MODE);
        }

        if(_searchModel != null) {
            _sb.setText(_searchModel.getSearch());
        }

		// _recipesCursor is still null here; the adapter gets real data later through swapCursor
		// in loadCursor.
		mRecipesGridAdapter = new RecipesGridAdapter(this, _recipesCursor);
		mRecipesGridAdapter.setListener(this);
		// With pauseOnScroll false and pauseOnFling true, image loading is paused only while the
		// grid flings.
		PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
	            ImageLoader.getInstance(), false, true);
		_recipesGridView = (GridView) findViewById(R.id.res_gridView);
		_recipesGridView.setAdapter(mRecipesGridAdapter);
        _recipesGridView.setOnScrollListener(pauseOnScrollListener);

		_recipesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Positions at or past the adapter count are ignored, so only rows backed by the
				// cursor open a recipe.
				if (position < parent.getAdapter().getCount())
					selectRecipeAtPosition(position);
			}
		});

		View addRecipeItem = findViewById(R.id.addRecipeItem);

		addRecipeItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(RecipesActivity.this, SearchActivity.class);
				i.putExtra(SearchActivity.ARG_SEARCH, getResources().getString(R.string.freshly_picked));
				startActivity(i);
			}
		});

		TextView textView = (TextView) addRecipeItem.findViewById(R.id.tvAddRecipe);
		// The label text must contain the suggestions string, since indexOf returns -1 when it is
		// missing and the span bounds would then be invalid.
		int suggestionsStartIndex = textView.getText().toString()
				.indexOf(getResources().getString(R.string.suggestions));
		int suggestionsEndIndex = suggestionsStartIndex
				+ getResources().getString(R.string.suggestions).length();

		SpannableString textViewSpannableString = new SpannableString(textView.getText());
		textViewSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)),
				suggestionsStartIndex, suggestionsEndIndex, 0);

		textView.setText(textViewSpannableString);
		
		mLoadMoreIndicator = findViewById(R.id.grid_loader);

        // Runs after the search model's text was set, so a saved search bar text overrides it.
        if(savedInstanceState != null) {
            _sb.setText(savedInstanceState.getString(ARG_CURRENT_SEARCH_STRING));
            _startInEditMode = savedInstanceState.getBoolean(ARG_START_IN_EDIT_MODE);
            _scrollPosition = savedInstanceState.getInt(ARG_GRID_VIEW_SCROLL_POSITION);
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(ARG_SEARCH_MODEL_ID, _searchModelID);
        outState.putBoolean(ARG_START_IN_EDIT_MODE, _sb.isEditing());
        outState.putString(ARG_CURRENT_SEARCH_STRING, _sb.getText());
        outState.putInt(ARG_GRID_VIEW_SCROLL_POSITION, _recipesGridView.getFirstVisiblePosition());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mRecipesGridAdapter.notifyDataSetChanged();

        AppContext.getInstance().registerFilterListener(_sb);
        _sb.update(true);

        // Edit mode is restored once and the flag cleared, so later resumes start editing only if
        // onPause records it again.
        if(_startInEditMode) {
            _sb.startEdit();
            _startInEditMode = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppUtils.hideKeyboard(RecipesActivity.this);

        AppContext.getInstance().unregisterFilterListener(_sb);

        _startInEditMode = _sb.isEditing();
    }

	@Override
	public void onStart() {
		super.onStart();

		// The loader shows and the add-recipe item hides until onPostExecute decides; the query
		// must run again because onStop closed the cursor.
		findViewById(R.id.loader).setVisibility(View.VISIBLE);
		findViewById(R.id.addRecipeItem).setVisibility(View.GONE);
		loadCursor();
	}

	@Override
	public void onStop() {
		super.onStop();

        // Recorded before the cursor is closed so that the next load can scroll back to it.
        _scrollPosition = _recipesGridView.getFirstVisiblePosition();

		// The adapter is detached before the close so it never reads from a closed cursor.
		mRecipesGridAdapter.swapCursor(null);

		if (_recipesCursor != null && !_recipesCursor.isClosed())
			_recipesCursor.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// a query that finished after onStop stored a new cursor
		if (_recipesCursor != null && !_recipesCursor.isClosed())
			_recipesCursor.close();
	}

    /*
     * helper methods
     */

	private void selectRecipeAtPosition(int position) {
		Intent i = new Intent(this, RecipesSliderActivity.class);
		// The recipe id comes from the row under the cursor, and the search id lets the slider
		// open the same result set.
		i.putExtra("ARG_RECIPE_MODEL_ID", getRecipeForPosition(position).getId());
		i.putExtra("ARG_SEARCH_MODEL_ID", _searchModelID);
		startActivity(i);

		GoogleAnalyticsHelper.sendEvent("AndroidApp", "recipe_screen","recipe_clicked",0L);

	}

	/**
	 * Moves the shared cursor to the requested row and maps that row, so the cursor's position
	 * changes as a side effect; returns null when there is no open cursor.
	 */
	private RecipeModel getRecipeForPosition(int position) {
		if (_recipesCursor != null && !_recipesCursor.isClosed()) {
			if (_recipesCursor.getPosition() != position) {
				_recipesCursor.moveToPosition(position);
			}
			return RecipeModel.generateMapObject(_recipesCursor);
		}
		return null;
	}

    private void loadCursor() {

        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... objects) {
                // A null search yields a null cursor: onPostExecute then leaves the loader visible
                // and only clears _requestSent.
                if(_searchModel != null)
                    return DBUtil.executeDBRequest(new TableRecipes.GetRecipesCursorBySearch(_searchModel));
                else
                    return null;
            }

            @Override
            protected void onPostExecute(Cursor newRecipesCursor) {
				// A destroyed fragment manager means the screen was torn down, so the late cursor
				// is closed instead of stored.
				if (newRecipesCursor != null && getSupportFragmentManager().isDestroyed()) {
					// the screen was left before the query finished
					newRecipesCursor.close();
					return;
				}
				if (newRecipesCursor != null) {
                    // close old one
                    if (_recipesCursor != null && !_recipesCursor.isClosed())
                        _recipesCursor.close();
                    _recipesCursor = newRecipesCursor;

                    findViewById(R.id.loader).setVisibility(View.GONE);
                    // Shown only for the my-recipes query with zero elements, e.g. an element
                    // count of 0 and a search text equal to search_my_recipes_query gives VISIBLE;
                    // any other search hides it.
                    findViewById(R.id.addRecipeItem).setVisibility(
                            ((_searchModel != null && _searchModel.getElementsCount() == 0
                                && _searchModel.getSearch() != null
                                && _searchModel.getSearch().equals(getResources()
                                        .getString(R.string.search_my_recipes_query))) ? View.VISIBLE
                                : View.GONE));
                    mRecipesGridAdapter.swapCursor(_recipesCursor);
                    // More pages exist while the search's total exceeds the stored rows, e.g. 50
                    // elements against a 20-row cursor gives true, and 20 against 20 gives false.
                    mRecipesGridAdapter.setCanLoadMore(
                            (_searchModel != null && _searchModel.getElementsCount() > _recipesCursor
                                    .getCount()));


                    _recipesGridView.setSelection(_scrollPosition);
                }

                // Cleared after every load, including a null result, so the next onLoadMore can
                // send a request.
                _requestSent = false;
            }

        }.execute();

    }

	/* LoadMoreListener */

	@Override
	public void onLoadMore(RecipeModel rm) {

        // Extra end-of-grid callbacks that arrive while a page request is outstanding are dropped.
        if(!_requestSent) {

            if(rm != null && _searchModel != null) {

                _requestSent = true;

                mLoadMoreIndicator.setVisibility(View.VISIBLE);

                long currentPage;

                // Uses the page that the given recipe came from; with no page record it assumes
                // page 1, so page 2 is requested, and a recipe from page 3 leads to a request for
                // page 4.
                PageModel pageModel = DBUtil.executeDBRequest(new TablePages.GetPageByID(rm.getPageID()));
                currentPage = (pageModel == null) ? 1 : pageModel.getPage();

                RequestFragment.doRequest(TAG_SEARCH_REQUEST, getSupportFragmentManager(),
                        SearchRequestFragment.newInstance(currentPage + 1, _searchModelID,
                                _searchModel.getSearch(), AppContext.getInstance().getToken()));
            }
        }
    }

	/* SearchRequestListener */

	@Override
	public void searchResult(SearchModel searchModel, PageModel pageModel) {

		// The reload runs only when both models arrive; its onPostExecute is what clears
		// _requestSent.
		mLoadMoreIndicator.setVisibility(View.GONE);

		if (searchModel != null && pageModel != null) {

            // Keeps the current scroll so that the reloaded grid stays where the user was.
            _scrollPosition = _recipesGridView.getFirstVisiblePosition();

            loadCursor();
        }
	}

	@Override
	public void searchError(Object error) {

		mLoadMoreIndicator.setVisibility(View.GONE);
        // Clearing the flag lets the next end-of-grid callback retry the request.
        _requestSent = false;
	}

    /* SearchBarListener section */

    @Override
    public void onSearchEditStarted() {

    }

    @Override
    public void onSearchEditCanceled() {

    }

    @Override
    public void onSearchStarted() {
        Intent i = new Intent(this, SearchActivity.class);
        i.putExtra(SearchActivity.ARG_SEARCH, _sb.getText());
        startActivity(i);
    }

    /* ProfileListener section */

    @Override
    public void onUserLoginStatusChanged() {

        // Redraws the grid cells after a change in login state.
        mRecipesGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserProfileInfoChanged() {

    }

}
