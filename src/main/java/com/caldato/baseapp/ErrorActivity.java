/*
 * Screen shown when a search finds nothing. It builds its error view from whether any filters are
 * selected and from an optional suggestion extra. Every way out (tapping a suggestion, searching
 * from the bar, or clearing filters) opens SearchActivity with the chosen text and finishes this
 * screen. The search bar receives filter changes only while the screen is resumed.
 */
package com.caldato.baseapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldato.baseapp.custom.ErrorView;
import com.caldato.baseapp.custom.SearchBar;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.DisplayUtil;

/**
 * Shown when a search gave no results: the "did you mean" suggestion, the freshly picked link and clear filters.
 */
public class ErrorActivity extends BaseFragmentActivity implements SearchBar.SearchBarListener, ErrorView.ErrorViewListener
{
	public static final String ARG_RESUME_WITH_SUGGESTION = "ARG_RESUME_WITH_SUGGESTION";

	private SearchBar 		_sb;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);

		_sb = (SearchBar) findViewById(R.id.searchBar);
		_sb.setListener(this);

		// Tablets show the bar in button mode instead of the default mode.
		if (DisplayUtil.isTabletDevice(this))
		{
			_sb.setMode(SearchBar.SearchBarMode.BUTTON_MODE);
		}

		ErrorView errorView = (ErrorView) findViewById(R.id.errorView);
		errorView.setErrorViewListener(this);
		errorView.loadErrorMessage(AppContext.getInstance().hasSelectedFilters(),
				getIntent().getStringExtra(ARG_RESUME_WITH_SUGGESTION));

		findViewById(R.id.error_clear_filters_text).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppContext.getInstance().clearAllFilters();
				// Filters are cleared first, so the search relaunched with the previous text runs
				// with no filters.
				onSuggestionClicked(AppContext.getInstance().getSearchString());
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		AppContext.getInstance().registerFilterListener(_sb);
		// The bar listens only while resumed, so update brings it in line with filter changes made
		// while this screen was paused.
		_sb.update(true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		AppUtils.hideKeyboard(this);
		AppContext.getInstance().unregisterFilterListener(_sb);
	}

	@Override
	public void onSuggestionClicked(String suggestionText)
	{
		Intent i = new Intent(this, SearchActivity.class);
		i.putExtra(SearchActivity.ARG_SEARCH, suggestionText);
		startActivity(i);
		// Finishing keeps the error screen out of the back stack behind the new search.
		finish();
	}

	@Override
	public void onSearchStarted()
	{
		onSuggestionClicked(_sb.getText());
	}

	@Override
	public void onSearchEditStarted()
	{
	}

	@Override
	public void onSearchEditCanceled()
	{
	}
}
