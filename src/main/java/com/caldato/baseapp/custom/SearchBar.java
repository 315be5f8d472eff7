/*
 * Wraps a search field with stored history and server autocomplete suggestions, a filters button
 * that opens a refine dialog, and a clear-filters button. It reports search start, edit start and
 * edit cancel to a SearchBarListener. While in editing mode, typing cancels any pending
 * AutoCompleteRequest and then either shows stored history (when the box is empty) or starts a new
 * request, whose results arrive in onResponse and fill the shared SuggestAdapter. Filter state
 * lives in the AppContext singleton: this view reads it to label its buttons and to gate
 * startSearch, and writes it when a history item carrying filters is chosen. The _isEditing flag
 * changes only through setEditing and decides whether text changes trigger lookups.
 */
package com.caldato.baseapp.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.BaseFragmentActivity;
import com.caldato.baseapp.R;
import com.caldato.baseapp.adapters.SuggestAdapter;
import com.caldato.baseapp.dialogs.RefineDialog;
import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.HTTPServiceProxyListener;
import com.caldato.baseapp.http.impl.AutoCompleteRequest;
import com.caldato.baseapp.refine.CaloriesRefineItem;
import com.caldato.baseapp.refine.CheckBoxRefineItem;
import com.caldato.baseapp.refine.IngredientsRefineItem;
import com.caldato.baseapp.refine.RefineItem;
import com.caldato.baseapp.sqlite.DBUtil;
import com.caldato.baseapp.sqlite.TableSearches;
import com.caldato.baseapp.sqlite.model.SearchModel;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchBar extends LinearLayout implements AppContext.FiltersListener, CancelableEditText.CancelableEditTextListener, HTTPServiceProxyListener {

    /**
     * DEFAULT hides the search button and gives the panel the navigation bar background;
     * BUTTON_MODE shows the search button and removes the panel background, as applied in
     * refreshSearchBarLook.
     */
    public enum SearchBarMode {
        DEFAULT,
        BUTTON_MODE
    }

    /**
     * Fragment tag under which the refine dialog is shown and later looked up to reposition it.
     */
    private static final String TAG_REFINE_DIALOG = "refineDialog";

    private SearchBarMode _mode = SearchBarMode.DEFAULT;

    private CancelableEditText _searchBox;
    private ImageButton _searchButton;
    private Button _showFilters;
    private Button _clearFilters;
    private LinearLayout _refineLayout;

    private RefineDialog _refinePickerDialog;

    private SearchBarListener _listener;

    /**
     * True from an edit start until a search or cancel; while false, text changes start no history
     * or autocomplete lookup.
     */
    private boolean _isEditing = false;

    /**
     * The single autocomplete request in flight, if any; it is replaced on every text change and
     * is null when none is pending.
     */
    private AutoCompleteRequest _autoCompleteRequest;
    SuggestAdapter _suggestAdapter;

    public interface SearchBarListener
    {
        void onSearchStarted();

        void onSearchEditStarted();

        void onSearchEditCanceled();
    };

    public SearchBar(Context context) {
        super(context);
        init(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setListener(SearchBarListener listener)
    {
        _listener = listener;
    }

    /**
     * Pass true to reload filters from preferences and copy the stored search string into the box;
     * an empty stored string leaves the current text untouched. The filter buttons are refreshed
     * either way.
     */
    public void update(boolean refreshFilters)
    {
        if (refreshFilters)
        {
            AppContext.getInstance().loadFiltersFromPreferences();
            if (!TextUtils.isEmpty(AppContext.getInstance().getSearchString())){
                _searchBox.setText(AppContext.getInstance().getSearchString());
            }
        }

        refreshFiltersState();
    }
    public void setMode(SearchBarMode mode)
    {
        _mode = mode;
        refreshSearchBarLook();
    }

    /**
     * Inflates the layout, then wires the suggestion adapter, text watcher and buttons; the two
     * refresh calls at the end rely on the button and box fields assigned above them.
     */
    private void init(Context context) {
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.search_bar, null);
        addView(rl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        _refineLayout = (LinearLayout)findViewById(R.id.refine_layout);

        _suggestAdapter = new SuggestAdapter(context);
        _suggestAdapter.setOnSuggestSelectedListener(new SuggestAdapter.onSuggestSelectedListener() {
            /**
             * A selected suggestion is applied and searched for;
             * a null selection clears the search history
             */

            @Override
            public void onSuggestSelected(SearchModel searchModel) {
                if (searchModel != null)
                    SearchBar.this.onSelectedSuggest(searchModel);
                else
                    SearchBar.this.onClearHistory();
            }
        });

        // Search box initialization
        _searchBox = (CancelableEditText) findViewById(R.id.search_box);
        _searchBox.setListener(this);
        _searchBox.setAdapter(_suggestAdapter);
        _searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The old request is detached before it is cancelled, so a late response can no
                // longer reach onResponse and overwrite suggestions for newer text.
                if (_autoCompleteRequest != null)
                {
                    _autoCompleteRequest.detachTaskListener();
                    _autoCompleteRequest.cancel();
                    _autoCompleteRequest = null;
                }
                // Text set after setEditing(false), as in onSelectedSuggest, fails this check and
                // starts no lookup.
                if (isEditing()) {
                    if (charSequence.length() == 0) {
                        displayHistoryItems();
                    } else {
                        _autoCompleteRequest = new AutoCompleteRequest(charSequence.toString());
                        _autoCompleteRequest.setTaskListener(SearchBar.this);
                        _autoCompleteRequest.execute(SearchBar.this.getContext());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        _searchButton = (ImageButton) findViewById(R.id.search_button);
        _searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });

        _refinePickerDialog = new RefineDialog();
        _refinePickerDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // An accepted dialog runs a search, which may itself end editing; the keyboard is
                // then shown or hidden to match whatever editing state is left.
                if (_refinePickerDialog.isOK())
                {
                    startSearch();
                }
                if (isEditing()){
                    AppUtils.showKeyboard(getContext());
                }
                else{
                    AppUtils.hideKeyboard(getContext());
                }
            }
        });

        _showFilters = (Button)findViewById(R.id.btn_refine_filters);
        _showFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefinePickerDialogFromView(_showFilters);
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "search_bar", "filter_clicked", 0);
            }
        });

        _clearFilters = (Button)findViewById(R.id.btn_clear_filters);
        _clearFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search runs right away; with no filters left, startSearch only proceeds if
                // the box holds non-blank text.
                AppContext.getInstance().clearAllFilters();
                startSearch();
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "search_bar", "clearFilters_clicked", 0);
            }
        });
        ImageButton clearSearchBar = (ImageButton)findViewById(R.id.clear_btn);
        clearSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _searchBox.setText("");
            }
        });

        refreshFiltersState();
        refreshSearchBarLook();
    }

    /**
     * When the bar's bounds change, a refine dialog already registered under the tag is moved to
     * the filters button's new position so it stays anchored; the context must be a
     * BaseFragmentActivity.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed){
            FragmentManager fm = ((BaseFragmentActivity)getContext()).getSupportFragmentManager();
            if (fm.findFragmentByTag(TAG_REFINE_DIALOG) != null){
                ((RefineDialog)fm.findFragmentByTag(TAG_REFINE_DIALOG)).updatePosition(getViewPosition(_showFilters));
            }
        }
    }

    /**
     * An existing dialog fragment with the tag is only repositioned; otherwise the dialog is shown
     * at the view's position unless already visible, so repeated taps never add a second copy.
     */
    private void showRefinePickerDialogFromView(View v)
    {
        FragmentManager fm = ((BaseFragmentActivity)getContext()).getSupportFragmentManager();
        Point viewPosition = getViewPosition(v);
        if (fm.findFragmentByTag(TAG_REFINE_DIALOG) != null){
            ((RefineDialog)fm.findFragmentByTag(TAG_REFINE_DIALOG)).updatePosition(viewPosition);
        }
        else if (!_refinePickerDialog.isVisible()){
            _refinePickerDialog.show(((BaseFragmentActivity)getContext()).getSupportFragmentManager(), TAG_REFINE_DIALOG, viewPosition);
        }
    }

    /**
     * Returns the view's screen y minus the status bar height, with x always 0, and (0, 0) for a
     * null view. For example, a view at screen y 300 with a 75 pixel status bar yields (0, 225).
     * The context must be an Activity.
     */
    private Point getViewPosition(View v)
    {
        Point point = null;
        if (v == null){
            point = new Point(0, 0);
        }
        else{
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int x = 0;
            int y = location[1] - AppUtils.getStatusBarHeight((Activity)getContext());
            point = new Point(x, y);
        }

        return point;
    }
    /**
     * Returns the refine layout's bottom edge within its parent, which is zero before the first
     * layout pass.
     */
    public int getActualHeight()
    {
        return _refineLayout.getBottom();
    }
    public void startEdit()
    {
        setEditing(true);
    }

    private void refreshSearchBarLook()
    {
        if (_mode.equals(SearchBarMode.BUTTON_MODE))
        {
            _searchBox.setBackgroundResource(R.drawable.search_input);
            _searchButton.setVisibility(View.VISIBLE);
            findViewById(R.id.search_panel).setBackgroundResource(0);
        }
        else
        {
            _searchBox.setBackgroundResource(R.drawable.search);
            _searchButton.setVisibility(View.GONE);
            findViewById(R.id.search_panel).setBackgroundResource(R.drawable.nav_bar);
        }
    }

    /**
     * Looks up the same search box by id; the change goes through the text watcher, so while
     * editing it also starts a lookup.
     */
    public void setText(String text)
    {
        TextView tv = (TextView)findViewById(R.id.search_box);
        tv.setText(text);
    }
    public String getText()
    {
        EditText searchBox = (EditText)findViewById(R.id.search_box);
        return searchBox.getText().toString();
    }

    @Override
    public void onFiltersChanged() {
        refreshFiltersState();
    }


    /**
     * Joins the display names of all selected filters with ", " and strips the trailing divider,
     * so "Vegan, Low fat, " becomes "Vegan, Low fat"; the check icon marks active filters. With
     * none selected, the button shows the default label and only the arrow.
     */
    private void updateFiltersButton()
    {
        if (AppContext.getInstance().hasSelectedFilters())
        {
            String dividerString = ", ";
            StringBuilder filtersString = new StringBuilder();

            for (RefineItem refineItem : AppContext.getInstance().getAllSelectedFilters()) {
                filtersString.append(refineItem.getDisplayName(getContext())).append(dividerString);
            }
            filtersString.delete(filtersString.length() - dividerString.length(), filtersString.length());

            _showFilters.setText(filtersString);
            _showFilters.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_green, 0, R.drawable.icon_arrow_green, 0);
        }
        else
        {
            _showFilters.setText(R.string.calories_ingredients_and_diet);
            _showFilters.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_green, 0);
        }
    }
    /**
     * Clear-filters is visible only while some filter is selected; this runs from init, update and
     * the filters listener.
     */
    private void refreshFiltersState()
    {
        if (AppContext.getInstance().hasSelectedFilters())
        {
            _clearFilters.setVisibility(View.VISIBLE);
        }
        else
        {
            _clearFilters.setVisibility(View.GONE);
        }
        updateFiltersButton();
    }
    /**
     * Replaces the adapter contents with stored searches, using the limit from TableSearches, in
     * history mode.
     */
    private void loadHistoryItems()
    {
        List<SearchModel> searches = DBUtil.executeDBRequest(new TableSearches.GetSearches(TableSearches.getSearchesLimit()));
        _suggestAdapter.setAndNotify(searches, SuggestAdapter.SuggestionMode.HISTORY);
    }
    private void showSuggestions(List<SearchModel> suggestions)
    {
        _suggestAdapter.setAndNotify(suggestions, SuggestAdapter.SuggestionMode.SUGGESTION);
    }
    /**
     * Proceeds only when some filter is selected or the box holds non-whitespace text; otherwise
     * nothing happens and editing continues. The listener is notified before editing ends.
     */
    private void startSearch()
    {
        if  (AppContext.getInstance().hasSelectedFilters()||
                _searchBox.getText().toString().trim().length() > 0 )
        {
            if (_listener != null) {
                _listener.onSearchStarted();
            }
            setEditing(false);
        }
    }
    public void displayHistoryItems()
    {
        loadHistoryItems();
        _searchBox.showDropDown();
    }
    public void hideHistoryItems()
    {
            _searchBox.dismissDropDown();
    }

    /**
     * Accepting blank or whitespace-only text is handled as a cancel; any other text starts a
     * search.
     */
    @Override
    public void onCancelableEditTextAccepted() {
        hideHistoryItems();
        if (_searchBox.getText().toString().trim().length()==0){
            if (_listener != null) {
                _listener.onSearchEditCanceled();
            }
            setEditing(false);
        }else{
            startSearch();
        }
    }

    @Override
    public void onCancelableEditTextEditingCanceled() {
        hideHistoryItems();
        if (_listener != null) {
            _listener.onSearchEditCanceled();
        }
        setEditing(false);

    }

    /**
     * History is shown on edit start because an unchanged box fires no text change that would load
     * it.
     */
    @Override
    public void onCancelableEditTextEditingStarted() {
        setEditing(true);
        displayHistoryItems();
        if (_listener != null) {
            _listener.onSearchEditStarted();
        }
    }

    /* HTTPServiceProxyListener */
    @Override
    public void onStartService(HTTPServiceProxy sender, boolean initial) {

    }

    @Override
    public void onInProgress(HTTPServiceProxy sender) {

    }

    /**
     * Keeps only the SearchModel elements of a list response and caps them at the suggest_limit
     * resource; for example, 15 results with a limit of 10 show the first 10. Without a context
     * the limit is 0 and an empty list is shown. Responses that are not lists are ignored.
     */
    @Override
    public void onResponse(HTTPServiceProxy sender, Object response) {
        if (response instanceof ArrayList){

            List<SearchModel> suggestions = new ArrayList<SearchModel>();
            for(Object object : (ArrayList)response){
                if (object instanceof SearchModel)
                    suggestions.add((SearchModel)object);
            }
            int limit = getContext()==null?0:getContext().getResources().getInteger(R.integer.suggest_limit);
            if (suggestions.size() > limit)
                suggestions = suggestions.subList(0, limit);
            showSuggestions(suggestions);
        }
    }

    @Override
    public void onError(HTTPServiceProxy sender, Object errorObj) {

    }

    @Override
    public void onSystemError(HTTPServiceProxy sender, Exception exception) {

    }



    public boolean isEditing() {
        return _isEditing;
    }

    /**
     * Entering editing focuses the search box; leaving moves focus to root_layout, taking it from
     * the box, and hides the keyboard.
     */
    private void setEditing(boolean editing) {
        _isEditing = editing;
        if(editing)
        {
            _searchBox.requestFocus();
        }
        else
        {
            findViewById(R.id.root_layout).requestFocus();
            AppUtils.hideKeyboard(this);
        }
    }

    /**
     * Editing ends before the text is set, so the text watcher starts no lookup. When the saved
     * search has filters, calories and ingredients are rebuilt from JSON, and each diet and
     * restriction item is selected exactly when its value is among the saved codes. All four are
     * written back to AppContext before the search runs.
     */
    public void onSelectedSuggest(SearchModel sm)
    {
        setEditing(false);
        _searchBox.setText(sm.getSearch());

        if (sm.getFiltersString() != null)
        {
            CaloriesRefineItem caloriesRefineItem = CaloriesRefineItem.fromJson(sm.getCalories());
            IngredientsRefineItem ingredientsRefineItem = IngredientsRefineItem.fromJson(sm.getIngredients());

            List<CheckBoxRefineItem> diets = AppContext.getInstance().getDietFilter();
            List<String> dietTypesCodes = sm.getDietTypes();
            for (CheckBoxRefineItem item : diets)
            {
                item.setSelected(dietTypesCodes.contains(item.getValue()));
            }
            List<CheckBoxRefineItem> restrictions = AppContext.getInstance().getRestrictionsFilter();
            List<String> restrictionsCodes = sm.getRestrictions();
            for (CheckBoxRefineItem item : restrictions)
            {
                item.setSelected(restrictionsCodes.contains(item.getValue()));
            }

            AppContext.getInstance().setCaloriesFilter(caloriesRefineItem);
            AppContext.getInstance().setIngredientsFilter(ingredientsRefineItem);
            AppContext.getInstance().setDietFilter(diets);
            AppContext.getInstance().setRestrictionsFilter(restrictions);
        }
        startSearch();
    }
    /**
     * Passes the current time to RemoveOldSearches inside a transaction; any exception is printed
     * and swallowed, and the transaction is ended only if it is still open. The box and the stored
     * search string are then emptied and the drop-down closed.
     */
    public void onClearHistory() {

        try {
            DBUtil.beginTransaction();
            DBUtil.executeDBRequest(new TableSearches.RemoveOldSearches(System.currentTimeMillis()));
            DBUtil.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (DBUtil.inTransaction())
                DBUtil.endTransaction();
        }
        _searchBox.setText("");
        AppContext.getInstance().setSearchString("");
        hideHistoryItems();
    }
}
