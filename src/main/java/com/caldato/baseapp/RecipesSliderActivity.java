/*
 * Shows the recipes of one stored search as swipeable pages, backed by a database cursor that is
 * loaded off the main thread each time the screen starts and closed when it stops. The same cursor
 * feeds both the pager adapter and a horizontal "try also" strip, and selecting a page records
 * that recipe's ID so the selection survives rotation and the sign-in detour. Reaching the last
 * loaded page asks a search request fragment for the next page, and its result reloads the cursor.
 * Bookmark toggles change the model at once, call the server, and revert with a message on
 * failure. Sharing goes through a popup to several channels, some attaching a cached copy of the
 * recipe image, and sets a flag that shows a thank-you dialog on the next resume.
 */
package com.caldato.baseapp;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.baseapp.adapters.TryAlsoAdapter;
import com.caldato.baseapp.custom.GalleryRecipeItem;
import com.caldato.baseapp.custom.LoadMoreListener;
import com.caldato.baseapp.custom.RecipeView;
import com.caldato.baseapp.custom.RecipeViewListener;
import com.caldato.baseapp.custom.RecipeViewNavigationListener;
import com.caldato.baseapp.custom.RecipeViewTablet;
import com.caldato.baseapp.custom.SearchBar;
import com.caldato.baseapp.custom.ShareTypePopup;
import com.caldato.baseapp.dialogs.FacebookDialog;
import com.caldato.baseapp.dialogs.ThankYouDialog;
import com.caldato.baseapp.fragments.RequestFragment;
import com.caldato.baseapp.fragments.SearchRequestFragment;
import com.caldato.baseapp.fragments.SearchRequestListener;
import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.HTTPServiceProxyListener;
import com.caldato.baseapp.http.impl.MyRecipes.AddToBookmarksRequest;
import com.caldato.baseapp.http.impl.MyRecipes.RemoveFromBookmarksRequest;
import com.caldato.baseapp.shealth.SHealthUtils;
import com.caldato.baseapp.sqlite.DBUtil;
import com.caldato.baseapp.sqlite.TablePages;
import com.caldato.baseapp.sqlite.TableRecipes;
import com.caldato.baseapp.sqlite.TableSearches;
import com.caldato.baseapp.sqlite.model.PageModel;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.sqlite.model.SearchModel;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.BitmapUtils;
import com.caldato.baseapp.utils.DisplayUtil;
import com.caldato.baseapp.utils.FontUtil;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;
import com.caldato.baseapp.utils.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pinterest.pinit.PinItButton;

import java.io.File;

import org.lucasr.twowayview.TwoWayView;

public class RecipesSliderActivity extends BaseFragmentActivity implements SearchRequestListener, ShareTypePopup.ShareRecipeListener, SearchBar.SearchBarListener,
        RecipeViewListener, RecipeViewNavigationListener, LoadMoreListener, AppContext.ProfileListener {

    /**
     * Fragment tag for the paging request, so that RequestFragment can find or replace one running
     * search request instead of stacking several.
     */
    private static final String TAG_SEARCH_REQUEST = "TAG_SEARCH_REQUEST";

    /**
     * Keys for the saved-instance Bundle; the two public ones also serve as Intent extras that
     * callers use to choose the search and the recipe to open.
     */
    private static final String ARG_AT_LEAST_ONE_RECIPE_CHANGED_BOOKMARK_STATE = "ARG_AT_LEAST_ONE_RECIPE_CHANGED_BOOKMARK_STATE";
    public static final String ARG_SEARCH_MODEL_ID = "ARG_SEARCH_MODEL_ID";
    public static final String ARG_RECIPE_MODEL_ID = "ARG_RECIPE_MODEL_ID";
    private static final String ARG_CURRENT_SEARCH_STRING = "ARG_CURRENT_SEARCH_STRING";
    private static final String ARG_START_IN_EDIT_MODE = "ARG_START_IN_EDIT_MODE";
    private static final String ARG_PENDING_ADD_TO_BOOKMARKS = "ARG_PENDING_ADD_TO_BOOKMARKS";
    private static final String ARG_SHOULD_SHOW_THANK_YOU_POPUP = "ARG_SHOULD_SHOW_THANK_YOU_POPUP";
    private SearchModel mSearchModel;
    /**
     * -1 means no search was passed in or restored; it is still handed to the database lookup,
     * which then decides what comes back for it.
     */
    private long mSearchModelID = -1;
    /**
     * ID of the recipe on screen. It is updated on every page selection and used to find the page
     * again after the cursor is reloaded.
     */
    private long mRecipeModelID;

    /**
     * Set once any bookmark is toggled; on back it decides whether the My Recipes search list must
     * be reopened to show the change.
     */
    private boolean mAtLeastOneRecipeChangedBookmarkState = false;
    /**
     * Restores the search bar's editing state across a pause or a rotation; it is read and cleared
     * once in onResume.
     */
    private boolean mStartInEditMode;
    /**
     * Set when a signed-out user taps bookmark; onStart finishes the toggle after the user comes
     * back from sign-in.
     */
    private boolean mPendingAddToBookmarks = false;
    /**
     * Set just before a share is launched, then consumed once in onPostResume to show the
     * thank-you dialog.
     */
    private boolean mShouldShowThankYouPopUp;
    private TryAlsoAdapter mTryAlsoAdapter;
    private TwoWayView mTryAlsoView;
    private RecipesAdapter mRecipesAdapter;
    private ViewPager mRecipePager;
    private PinItButton mPinItBtnForShare;
    /**
     * The one cursor shared by the pager adapter, the try-also adapter and the position lookups.
     * Its position moves whenever any of them reads a row.
     */
    protected Cursor mRecipesCursor;
    /**
     * Blocks a second page request while one is in flight. It is cleared by both searchResult and
     * searchError.
     */
    private volatile boolean mRequestSent = false;
    private SearchBar mSb;

    // methods of main activity cycle --------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes_slider);

        // The Intent extra wins over saved state for the search ID. For the recipe ID below the
        // order is reversed, so a restored selection overrides the recipe first opened.
        if (getIntent().hasExtra(ARG_SEARCH_MODEL_ID)) {
            mSearchModelID = getIntent().getLongExtra(ARG_SEARCH_MODEL_ID, -1);
        } else if (savedInstanceState != null && savedInstanceState.containsKey(ARG_SEARCH_MODEL_ID)) {
            mSearchModelID = savedInstanceState.getLong(ARG_SEARCH_MODEL_ID);
        }
        mSearchModel = DBUtil.executeDBRequest(new TableSearches.GetSearchByID(mSearchModelID));
        mSb = (SearchBar) findViewById(R.id.searchBar);
        mSb.setListener(this);
        if (DisplayUtil.isTabletDevice(this)) {
            mSb.setMode(SearchBar.SearchBarMode.BUTTON_MODE);
        }

        // Searches whose text starts with this URI-style prefix are internal queries, so their raw
        // text is kept out of the search bar.
        if (mSearchModel != null && mSearchModel.getSearch() != null && !mSearchModel.getSearch().startsWith("edamam-search://"))
            mSb.setText(mSearchModel.getSearch());

        if (getIntent().hasExtra(ARG_RECIPE_MODEL_ID)) {
            mRecipeModelID = getIntent().getLongExtra(ARG_RECIPE_MODEL_ID, 0);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_RECIPE_MODEL_ID)) {
            mRecipeModelID = savedInstanceState.getLong(ARG_RECIPE_MODEL_ID);
        }

        mTryAlsoAdapter = new TryAlsoAdapter(this);
        mTryAlsoAdapter.setCanLoadMore(true);
        mTryAlsoAdapter.setEnableCollapses(true);
        mTryAlsoAdapter.setListener(this);
        mTryAlsoView = (TwoWayView) findViewById(R.id.tryAlsoView);
        if (mTryAlsoView != null) {
            mTryAlsoView.setAdapter(mTryAlsoAdapter);
            // Tapping a recipe card jumps the pager without animation. The page-change listener
            // then does the rest of the selection work; other kinds of item views are ignored.
            mTryAlsoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (view instanceof GalleryRecipeItem)
                        mRecipePager.setCurrentItem(position, false);
                }
            });
        }
        TextView tvTryAlso = (TextView) findViewById(R.id.tvTryAlso);
        if (tvTryAlso != null) tvTryAlso.setTypeface(FontUtil.getGeorgia());

        mRecipePager = (ViewPager) findViewById(R.id.ingredients_pager);
        mRecipesAdapter = new RecipesAdapter();
        mRecipePager.setAdapter(mRecipesAdapter);
        mRecipePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fetches more only from the last loaded page, and only while the search reports
                // more results than are loaded. Example: 40 results and 20 rows, so selecting
                // position 19 triggers onLoadMore.
                if (position == mRecipesCursor.getCount() - 1 && mSearchModel != null
                        && mSearchModel.getElementsCount() > mRecipesCursor.getCount()) {
                    onLoadMore(getRecipeForPosition(position));
                }
                // Hides any keyboard left open by the search bar once the user swipes to another
                // recipe.
                AppUtils.hideKeyboard(mRecipePager);
                selectRecipeAtPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Saved search text replaces the text taken from the search model above, so an unfinished
        // query is kept across rotation.
        if (savedInstanceState != null) {
            mAtLeastOneRecipeChangedBookmarkState =
                    savedInstanceState.getBoolean(ARG_AT_LEAST_ONE_RECIPE_CHANGED_BOOKMARK_STATE);
            mSb.setText(savedInstanceState.getString(ARG_CURRENT_SEARCH_STRING));
            mStartInEditMode = savedInstanceState.getBoolean(ARG_START_IN_EDIT_MODE);
            mPendingAddToBookmarks = savedInstanceState.getBoolean(ARG_PENDING_ADD_TO_BOOKMARKS);
            mShouldShowThankYouPopUp = savedInstanceState.getBoolean(ARG_SHOULD_SHOW_THANK_YOU_POPUP);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ARG_AT_LEAST_ONE_RECIPE_CHANGED_BOOKMARK_STATE,
                mAtLeastOneRecipeChangedBookmarkState);
        outState.putLong(ARG_SEARCH_MODEL_ID, mSearchModelID);
        outState.putLong(ARG_RECIPE_MODEL_ID, mRecipeModelID);
        // Edit mode is read live from the search bar rather than from mStartInEditMode, which is
        // only current after onPause.
        outState.putBoolean(ARG_START_IN_EDIT_MODE, mSb.isEditing());
        outState.putString(ARG_CURRENT_SEARCH_STRING, mSb.getText());
        outState.putBoolean(ARG_PENDING_ADD_TO_BOOKMARKS, mPendingAddToBookmarks);
        outState.putBoolean(ARG_SHOULD_SHOW_THANK_YOU_POPUP, mShouldShowThankYouPopUp);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNavBarBackPressed(View v) {
        // When the screen was opened from a deep link there may be nothing behind it, so the up
        // button opens the home screen and closes this one.
        if (getIntent().getBooleanExtra("extra_launched_from_deeplink", false)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super, so the refreshed My Recipes screen is started before this one
        // finishes.
        reloadMyRecipesIfNeeded();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits filter updates to the time the
        // search bar is visible.
        AppContext.getInstance().registerFilterListener(mSb);
        mSb.update(true);
        if (mStartInEditMode) {
            mSb.startEdit();
            mStartInEditMode = false;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is cleared before the dialog is shown, so it appears only once per share even
        // if the screen resumes again.
        if (mShouldShowThankYouPopUp) {
            mShouldShowThankYouPopUp = false;
            new ThankYouDialog().show(getSupportFragmentManager(), "thankYouDialog");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(this);
        AppContext.getInstance().unregisterFilterListener(mSb);
        mStartInEditMode = mSb.isEditing();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loader stays visible until loadCursor delivers a non-null cursor.
        findViewById(R.id.loader).setVisibility(View.VISIBLE);
        // The cursor is reloaded on every start because onStop closes it. This also picks up rows
        // added while the screen was hidden.
        loadCursor();

        // Completes a bookmark tap made while signed out. The recipe is the one last selected, and
        // the flag is cleared even when sign-in was abandoned.
        if (mPendingAddToBookmarks) {
            if (AppContext.getInstance().isUserLoggedIn()) {
                RecipeModel rm = DBUtil.executeDBRequest(
                        new TableRecipes.GetRecipeByID(mRecipeModelID));
                if (rm != null) {
                    addRemoveBookmark(rm);
                }
            }
            mPendingAddToBookmarks = false;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Both adapters drop the cursor before it is closed, so neither can read a closed cursor
        // while the screen is stopped.
        mRecipesAdapter.setRecipesCursor(null);
        if (mTryAlsoAdapter != null) {
            mTryAlsoAdapter.swapCursor(null);
        }
        if (mRecipesCursor != null && !mRecipesCursor.isClosed()) mRecipesCursor.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a query that finished after onStop stored a new cursor
        if (mRecipesCursor != null && !mRecipesCursor.isClosed()) mRecipesCursor.close();
    }

    // end: methods of main activity cycle ---------------------------------------------------------

    // private functions ---------------------------------------------------------------------------

    private void addRemoveBookmark(final RecipeModel recipeModel) {
        // Optimistic update: the model flips at once and the pages redraw. The request callbacks
        // revert it if the server call fails.
        mAtLeastOneRecipeChangedBookmarkState = true;
        recipeModel.setBookmarked(!recipeModel.isBookmarked());
        mRecipePager.getAdapter().notifyDataSetChanged();
        if (recipeModel.isBookmarked()) {
            addRecipeToBookmarked(recipeModel);
        } else {
            removeRecipeFromBookmarked(recipeModel);
        }
    }

    private void reloadMyRecipesIfNeeded() {
        // Reopens the list only for the My Recipes search, matched against the localized query
        // string, and only after a bookmark changed, so that the list shows the new set.
        if ((mAtLeastOneRecipeChangedBookmarkState
                && mSearchModel != null
                && mSearchModel.getSearch() != null)
                && mSearchModel.getSearch().equals(
                getResources().getString(R.string.search_my_recipes_query))
                ) {
            Intent i = new Intent(this, SearchActivity.class);
            i.putExtra("ARG_SEARCH",
                    mSearchModel.getSearch());
            startActivity(i);
        }
    }

    private void selectRecipeAtPosition(int position) {
        // Skips setCurrentItem when the pager is already there, which avoids re-entering selection
        // from its own page-change callback.
        if (mRecipePager.getCurrentItem() != position) {
            mRecipePager.setCurrentItem(position, false);
        }
        RecipeModel rm = this.getRecipeForPosition(position);
        if (rm != null) {
            mRecipeModelID = rm.getId();
        }
        // Keeps the try-also strip's highlighted card in step with the pager.
        if (mTryAlsoAdapter != null) mTryAlsoAdapter.setCollapsedPosition(position);
    }

    /**
     * Moves the recipes cursor to the given position
     *
     * @return corresponding RecipeModel, or null if the cursor is missing or closed
     */
    private RecipeModel getRecipeForPosition(int position) {
        RecipeModel rm = null;
        if (mRecipesCursor != null && !mRecipesCursor.isClosed()) {
            // Moves only when needed. Other readers share this cursor, so every call leaves it on
            // the requested row.
            if (mRecipesCursor.getPosition() != position) {
                mRecipesCursor.moveToPosition(position);
            }
            rm = RecipeModel.generateMapObject(mRecipesCursor);
        }
        return rm;
    }

    private void loadCursor() {
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... objects) {
                // Runs off the main thread. mSearchModel may be null here, and the table request
                // decides what cursor that gives.
                return DBUtil.executeDBRequest(new TableRecipes.GetRecipesCursorBySearch(mSearchModel));
            }

            @Override
            protected void onPostExecute(Cursor newRecipesCursor) {
                // The activity may be destroyed by the time the query finishes; the new cursor is
                // then closed instead of stored.
                if (newRecipesCursor != null && getSupportFragmentManager().isDestroyed()) {
                    // the screen was left before the query finished
                    newRecipesCursor.close();
                    return;
                }
                // A null result changes nothing, and the loader stays visible.
                if (newRecipesCursor != null) {
                    // The previous cursor is closed only after the new one is ready, so adapters
                    // never hold a null cursor in between.
                    if (mRecipesCursor != null && !mRecipesCursor.isClosed()) {
                        mRecipesCursor.close();
                    }
                    mRecipesCursor = newRecipesCursor;
                    findViewById(R.id.loader).setVisibility(View.GONE);
                    mRecipesAdapter.setRecipesCursor(mRecipesCursor);

                    if (mTryAlsoAdapter != null) {
                        mTryAlsoAdapter.swapCursor(mRecipesCursor);
                        // Example: 40 results and 40 loaded rows turns load-more off in the strip;
                        // 40 and 20 keeps it on.
                        mTryAlsoAdapter.setCanLoadMore(mSearchModel != null && mSearchModel.getElementsCount() > mRecipesCursor.getCount());
                    }

                    // Restores the recipe that was shown before the reload. An unknown ID falls
                    // back to the first row.
                    selectRecipeAtPosition(findRecipe(mRecipeModelID));
                }
            }
        }.execute();
    }

    /**
     * Linear scan that leaves the cursor on the matching row, or on row 0 when no row matches, and
     * returns that position. An empty cursor gives -1.
     */
    private int findRecipe(long recipeId) {
        int res = -1;
        if (mRecipesCursor != null) {
            boolean found = false;
            if (mRecipesCursor.moveToFirst()) {
                while (!mRecipesCursor.isAfterLast()) {
                    RecipeModel rm = RecipeModel.generateMapObject(mRecipesCursor);
                    if (rm.getId().equals(recipeId)) {
                        found = true;
                        break;
                    }
                    mRecipesCursor.moveToNext();
                }
                // No match: rewinds so the first recipe is shown instead of leaving the cursor
                // after the last row.
                if (!found) {
                    mRecipesCursor.moveToFirst();
                }
                res = mRecipesCursor.getPosition();
            } else {
                // An empty result closes the cursor. getCount and getRecipeForPosition then treat
                // it as having no recipes.
                mRecipesCursor.close();
            }
        }
        return res;
    }
    // end: private functions ----------------------------------------------------------------------

    // methods to fetch more recipes ---------------------------------------------------------------

    @Override
    public void onLoadMore(RecipeModel rm) {
        // Needs a search and an anchor recipe. The anchor's page number picks the next page to ask
        // for.
        if (!mRequestSent && mSearchModel != null && rm != null) {
            mRequestSent = true;
            PageModel pageModel = DBUtil.executeDBRequest(new TablePages.GetPageByID(rm.getPageID()));
            // A recipe with no stored page counts as page 1. Example: anchor on page 3 requests
            // page 4; no page record requests page 2.
            long pageNum = pageModel == null ? 1 : pageModel.getPage();
            RequestFragment.doRequest(TAG_SEARCH_REQUEST, getSupportFragmentManager(),
                    SearchRequestFragment.newInstance(pageNum + 1, mSearchModelID,
                            mSearchModel.getSearch(), AppContext.getInstance().getToken()));
        }
    }

    @Override
    public void searchResult(SearchModel searchModel, PageModel pageModel) {
        // Reloads only when both a search and a page came back, but the in-flight flag is cleared
        // in every case so that paging can retry.
        if (searchModel != null && pageModel != null) {
            loadCursor();
        }
        mRequestSent = false;
    }

    @Override
    public void searchError(Object error) {
        mRequestSent = false;
    }

    // end: methods to fetch more recipes ----------------------------------------------------------

    // RecipeViewListener functions ----------------------------------------------------------------

    protected View getPageView(RecipeModel recipeModel, int position) {
        View pageView = null;
        // Tablets get a richer page with prev and next controls and sharing wired to this
        // activity; phones get the plain view with one listener.
        if (DisplayUtil.isTabletDevice(this)) {
            RecipeViewTablet rt = new RecipeViewTablet(this);
            rt.setRecipeViewListener(this);
            rt.setRecipeViewNavigationListener(this);
            rt.setShareRecipeListener(this);
            // Prev is enabled except on the first page and next except on the last. Example: 5
            // recipes at position 4 gives prev on and next off.
            rt.setRecipeNavigation(position > 0, position < mRecipesAdapter.getCount() - 1);
            rt.setRecipe(recipeModel);
            pageView = rt;
        } else {
            RecipeView rv = new RecipeView(this);
            rv.setListener(this);
            rv.setRecipe(recipeModel);
            pageView = rv;
        }
        return pageView;
    }

    @Override
    public void onGoToRecipeHtml(RecipeModel recipeModel) {
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("ARG_URL", recipeModel.getSourceUrl());
        startActivity(i);
        GoogleAnalyticsHelper.sendEvent("AndroidApp", "recipe_screen", "recipeName_clicked", 0L);
    }

    @Override
    public void onShareRecipe(RecipeModel recipeModel, View view) {
        ShareTypePopup shareTypePopup = new ShareTypePopup(this);
        shareTypePopup.setListener(this);
        shareTypePopup.setRecipeModel(recipeModel);
        shareTypePopup.showAsDropDown(view);
        // Resizes the popup to wrap its content while keeping it anchored under the tapped view.
        shareTypePopup.update(view, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLogRecipeAsEaten(RecipeModel recipeModel) {
        SHealthUtils.showLogRecipeAsEaten(this, recipeModel);
        overridePendingTransition(R.anim.fade_show, R.anim.fade_hide);
    }

    @Override
    public void onAddRemoveBookmark(final RecipeModel recipeModel) {
        // Signed-out users are sent to sign-in instead. REORDER_TO_FRONT reuses an existing
        // sign-in screen if one is in the back stack.
        if (AppContext.getInstance().isUserLoggedIn()) {
            addRemoveBookmark(recipeModel);
        } else {
            mPendingAddToBookmarks = true;
            Intent intent = new Intent(this, SignInActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    public void onPrevRecipe() {
        // No bounds check here: ViewPager clamps the index, so prev on the first page stays put.
        mRecipePager.setCurrentItem(mRecipePager.getCurrentItem() - 1, false);
    }

    @Override
    public void onNextRecipe() {
        mRecipePager.setCurrentItem(mRecipePager.getCurrentItem() + 1, false);
    }

    // end: RecipeViewListener functions -----------------------------------------------------------

    // backend methods -----------------------------------------------------------------------------

    private void removeRecipeFromBookmarked(final RecipeModel recipeModel) {
        // Only the recipe URI and the session token are sent; the model was already flipped by
        // addRemoveBookmark.
        RemoveFromBookmarksRequest removeFromBookmarksRequest =
                new RemoveFromBookmarksRequest(recipeModel.getUri(), AppContext.getInstance().getToken());
        removeFromBookmarksRequest.setTaskListener(new HTTPServiceProxyListener() {
            @Override
            public void onStartService(HTTPServiceProxy sender, boolean firstStart) {

            }

            @Override
            public void onInProgress(HTTPServiceProxy sender) {

            }

            @Override
            public void onResponse(HTTPServiceProxy sender, Object response) {
                // Confirms the state chosen optimistically. No redraw is needed because the pages
                // already show it.
                recipeModel.setBookmarked(false);
            }

            @Override
            public void onSystemError(HTTPServiceProxy sender, Exception ex) {
                // Both failure paths restore the bookmarked state, redraw the pages and show the
                // same error message.
                recipeModel.setBookmarked(true);
                mRecipePager.getAdapter().notifyDataSetChanged();
                Toast.makeText(RecipesSliderActivity.this,
                        getResources().getString(R.string.remove_from_bookmark_err),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(HTTPServiceProxy sender, Object error) {
                recipeModel.setBookmarked(true);
                mRecipePager.getAdapter().notifyDataSetChanged();
                Toast.makeText(RecipesSliderActivity.this,
                        getResources().getString(R.string.remove_from_bookmark_err),
                        Toast.LENGTH_SHORT).show();
            }
        });
        removeFromBookmarksRequest.execute(RecipesSliderActivity.this);
    }

    private void addRecipeToBookmarked(final RecipeModel recipeModel) {
        AddToBookmarksRequest addToBookmarksRequest =
                new AddToBookmarksRequest(recipeModel.getUri(), AppContext.getInstance().getToken());
        addToBookmarksRequest.setTaskListener(new HTTPServiceProxyListener() {
            @Override
            public void onStartService(HTTPServiceProxy sender, boolean firstStart) {

            }

            @Override
            public void onInProgress(HTTPServiceProxy sender) {

            }

            @Override
            public void onResponse(HTTPServiceProxy sender, Object response) {
                recipeModel.setBookmarked(true);
            }

            @Override
            public void onSystemError(HTTPServiceProxy sender, Exception ex) {
                // Both failure paths undo the optimistic add, redraw the pages and show the add
                // error message.
                recipeModel.setBookmarked(false);
                mRecipePager.getAdapter().notifyDataSetChanged();
                Toast.makeText(RecipesSliderActivity.this,
                        getResources().getString(R.string.add_to_bookmark_err),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(HTTPServiceProxy sender, Object error) {
                recipeModel.setBookmarked(false);
                mRecipePager.getAdapter().notifyDataSetChanged();
                Toast.makeText(RecipesSliderActivity.this,
                        getResources().getString(R.string.add_to_bookmark_err),
                        Toast.LENGTH_SHORT).show();
            }
        });
        addToBookmarksRequest.execute(RecipesSliderActivity.this);
    }

    @Override
    public void onUserLoginStatusChanged() {
        // Pages are rebuilt because their controls, such as the bookmark state, depend on the
        // login state.
        mRecipePager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onUserProfileInfoChanged() {

    }

    // end: backend methods ------------------------------------------------------------------------

    @Override
    public void onSearchEditStarted() {
        // no implementation
    }

    @Override
    public void onSearchEditCanceled() {
        // no implementation
    }

    @Override
    public void onSearchStarted() {
        // Searching from this screen opens a new search screen with the typed text rather than
        // reloading this one.
        Intent i = new Intent(RecipesSliderActivity.this, SearchActivity.class);
        i.putExtra("ARG_SEARCH", mSb.getText());
        startActivity(i);
    }

    /**
     * Get corresponding recipe view for each position in collection
     */
    private class RecipesAdapter extends PagerAdapter {

        /**
         * Holds the same cursor as mRecipesCursor once loadCursor has run; null while the screen
         * is stopped.
         */
        private Cursor recipesCursor;

        public void setRecipesCursor(Cursor recipesCursor) {
            this.recipesCursor = recipesCursor;
            // Forces the pager to rebuild, so swapping in null empties it before the cursor is
            // closed.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int res = 0;
            // A null or closed cursor counts as zero pages, which lets the pager survive onStop
            // and an empty result.
            if (recipesCursor != null && !recipesCursor.isClosed()) {
                res = recipesCursor.getCount();
            }
            return res;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every page on each
            // notifyDataSetChanged, which is how bookmark and login changes reach pages already on
            // screen.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Moves the shared cursor to the requested row before it is read into a model.
            if (recipesCursor.getPosition() != position) {
                recipesCursor.moveToPosition(position);
            }
            View view = getPageView(RecipeModel.generateMapObject(mRecipesCursor), position);
            mRecipePager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its view, so identity comparison is enough.
            return view.equals(object);
        }
    }

    @Override
    public void onShareRecipeViaPinterest(RecipeModel recipeModel) {
        mShouldShowThankYouPopUp = true;
        // The Pin It button is built once and reused for later shares; it is never placed in the
        // layout.
        if (mPinItBtnForShare == null) {
            PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
            mPinItBtnForShare = new PinItButton(this);
        }
        mPinItBtnForShare.setDescription(getString(R.string.share_text_pinterest));
        mPinItBtnForShare.setImageUrl(recipeModel.getImage());
        mPinItBtnForShare.setUrl(recipeModel.getShareUrl());
        // The click is fired in code to start the pin flow with the values just set.
        mPinItBtnForShare.performClick();
    }

    @Override
    public void onShareRecipeViaFacebook(RecipeModel recipeModel) {
        FacebookDialog facebookDialog = FacebookDialog.newInstance(recipeModel);
        facebookDialog.show(getSupportFragmentManager(), "facebookDialog");
    }

    @Override
    public void onShareRecipeViaGooglePlus(RecipeModel recipeModel) {
        prepareShareViaIntent(recipeModel,
                getString(R.string.share_text_url, recipeModel.getShareUrl()),
                "com.google.android.apps.plus");
    }

    @Override
    public void onShareRecipeViaEmail(RecipeModel recipeModel) {
        prepareShareViaIntent(recipeModel,
                getString(R.string.share_text_email, recipeModel.getShareUrl()),
                "email");
    }

    @Override
    public void onShareRecipeViaSMS(RecipeModel recipeModel) {
        // SMS does not go through launchShareViaIntent, so the thank-you flag is set here
        // directly.
        mShouldShowThankYouPopUp = true;
        final String smsBody =
                getString(R.string.share_text_sms, recipeModel.getLabel(), recipeModel.getShareUrl());
        AppUtils.sendSms(this, smsBody, null);
    }

    @Override
    public void onShareRecipeViaMore(RecipeModel recipeModel) {
        prepareShareViaIntent(recipeModel,
                getString(R.string.share_text_url, recipeModel.getShareUrl()), null);
    }

    private void prepareShareViaIntent(final RecipeModel recipeModel, final String shareText,
                                       final String targetAppPackage) {
        // With no image URL the share is sent as text only.
        if (TextUtils.isEmpty(recipeModel.getImage())) {
            launchShareViaIntent(recipeModel, shareText, null, targetAppPackage);
        } else {
            // The cache file name is the MD5 hash of the image URL, so every share of one image
            // reuses one file.
            final String imagePath =
                    App.getInstance().getAppExternalCacheDir().getAbsolutePath()
                            + "/" + MD5.getMd5Hash(recipeModel.getImage()) + ".jpg";
            if (new File(imagePath).exists()) {
                launchShareViaIntent(recipeModel, shareText, imagePath, targetAppPackage);
            } else {
                // Not cached yet: loads the image, saves it to that path and shares with whatever
                // path the save returns. If loading fails, the share goes out as text only.
                ImageLoader.getInstance().loadImage(recipeModel.getImage(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                final String resPath =
                                        BitmapUtils.saveBitmapToCacheFile(loadedImage, imagePath);
                                launchShareViaIntent(recipeModel, shareText, resPath, targetAppPackage);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                launchShareViaIntent(recipeModel, shareText, null, targetAppPackage);
                            }
                        }
                );
            }
        }
    }

    private void launchShareViaIntent(RecipeModel recipeModel, String shareText, String imagePath,
                                      String targetAppPackage) {
        mShouldShowThankYouPopUp = true;
        // "email" is a routing marker, not a package name: it sends the share to the email helper
        // with the recipe label as subject, while any other value, or null for the system chooser,
        // goes to the generic share helper.
        if ("email".equals(targetAppPackage)) {
            AppUtils.sendEmail(this, null, recipeModel.getLabel(), shareText, imagePath);
        } else {
            AppUtils.shareViaIntent(this, shareText, imagePath, targetAppPackage);
        }
    }
}
