/*
 * Shows a grid of recipes loaded from the local database and a search bar that hands its text to
 * SearchActivity. The query runs on a background task every time the screen starts. The activity
 * owns the resulting cursor: onPostExecute closes the previous one before storing the new one, and
 * onStop and onDestroy close it too. The search text and whether the bar was editing survive
 * re-creation through the saved state. The edit flag is also recorded in onPause and replayed once
 * in onResume. The SHealthUtils disclaimer is considered only on a fresh start, never on
 * re-creation.
 */
package com.caldato.baseapp;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.caldato.baseapp.adapters.RecipesAdapter;
import com.caldato.baseapp.custom.SearchBar;
import com.caldato.baseapp.shealth.SHealthUtils;
import com.caldato.baseapp.sqlite.DBUtil;
import com.caldato.baseapp.sqlite.TableRecipes;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.DisplayUtil;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;

/**
 * The home screen: the freshly picked recipes stored by the splash screen, and the search bar.
 */
public class HomeActivity extends BaseFragmentActivity implements SearchBar.SearchBarListener
{
	private SearchBar 		_sb;
	private GridView		_gridView;
	/**
	 * Cursor behind the grid's adapter. It is closed when a newer result replaces it, in onStop
	 * and in onDestroy, so every close is guarded by isClosed.
	 */
	private Cursor			_recipesCursor;
	/**
	 * Set from the saved state or in onPause; onResume turns it into one startEdit() call and then
	 * clears it.
	 */
	private boolean			_startInEditMode;

	/**
	 * Keys of this screen's entries in the saved instance state bundle.
	 */
	private static final String 	ARG_START_IN_EDIT_MODE 		= 	"ARG_START_IN_EDIT_MODE";
	private static final String 	ARG_CURRENT_SEARCH_STRING	= 	"ARG_CURRENT_SEARCH_STRING";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		_gridView = (GridView) findViewById(R.id.home_grid);
		// A clicked cell opens RecipesSliderActivity for the recipe model under that position. The
		// cast holds because the grid only gets RecipesAdapter instances, set in onPostExecute.
		_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent i = new Intent(HomeActivity.this, RecipesSliderActivity.class);
				i.putExtra("ARG_RECIPE_MODEL_ID", ((RecipesAdapter) parent.getAdapter()).getItem(position).getId());
				startActivity(i);

				GoogleAnalyticsHelper.sendEvent("AndroidApp", "recipe_screen", "recipe_clicked", 0L);
			}
		});

		_sb = (SearchBar) findViewById(R.id.searchBar);
		_sb.setListener(this);

		// On tablets the search bar runs in button mode instead of the default one.
		if (DisplayUtil.isTabletDevice(this))
		{
			_sb.setMode(SearchBar.SearchBarMode.BUTTON_MODE);
		}

		// A non-null bundle means the activity is being re-created, so the typed text and pending
		// edit mode are restored and the disclaimer check is skipped.
		if (savedInstanceState != null)
		{
			_sb.setText(savedInstanceState.getString(ARG_CURRENT_SEARCH_STRING));
			_startInEditMode = savedInstanceState.getBoolean(ARG_START_IN_EDIT_MODE);
		}
		else if (SHealthUtils.isSHealthEnabledAndAvailable())
		{
			SHealthUtils.showSHealthDisclaimerIfNeed(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString(ARG_CURRENT_SEARCH_STRING, _sb.getText());
		outState.putBoolean(ARG_START_IN_EDIT_MODE, _sb.isEditing());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Reloaded on every start because onStop closes the cursor while the screen is hidden.
		new AsyncTask<Void, Void, Cursor>()
		{
			@Override
			protected Cursor doInBackground(Void... params)
			{
				// the freshly picked recipes have no page
				return DBUtil.executeDBRequest(new TableRecipes.GetRecipesCursorBySearch(null));
			}

			@Override
			protected void onPostExecute(Cursor cursor)
			{
				// A destroyed fragment manager means the activity is gone, so the new cursor is
				// closed here instead of being handed to views that no longer exist.
				if (cursor != null && getSupportFragmentManager().isDestroyed())
				{
					// the screen was left before the query finished
					cursor.close();
					return;
				}
				// After onStop the old cursor is already closed, hence the isClosed check before
				// closing it again.
				if (_recipesCursor != null && !_recipesCursor.isClosed())
					_recipesCursor.close();
				_recipesCursor = cursor;

				// The loader is hidden on the first result, and the cursor, null or not, is handed
				// to a new adapter as is.
				findViewById(R.id.loader).setVisibility(View.GONE);
				_gridView.setAdapter(new RecipesAdapter(HomeActivity.this, _recipesCursor));
			}
		}.execute();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Closed while the screen is hidden; the next onStart queries again.
		if (_recipesCursor != null && !_recipesCursor.isClosed())
			_recipesCursor.close();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// a query that finished after onStop stored a new cursor
		if (_recipesCursor != null && !_recipesCursor.isClosed())
			_recipesCursor.close();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The search bar gets filter changes only between onResume and onPause, where it is
		// unregistered.
		AppContext.getInstance().registerFilterListener(_sb);
		_sb.update(true);

		// The pending edit mode is replayed once and cleared, so later resumes don't reopen the
		// editor.
		if (_startInEditMode)
		{
			_sb.startEdit();
			_startInEditMode = false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// The keyboard is hidden before leaving, and the current edit state is kept so returning
		// to this screen resumes editing.
		AppUtils.hideKeyboard(this);
		AppContext.getInstance().unregisterFilterListener(_sb);
		_startInEditMode = _sb.isEditing();
	}

	@Override
	public void onSearchStarted()
	{
		// The typed text travels to SearchActivity under its ARG_SEARCH key.
		Intent i = new Intent(this, SearchActivity.class);
		i.putExtra(SearchActivity.ARG_SEARCH, _sb.getText());
		startActivity(i);
	}

	/**
	 * Nothing happens here when editing starts or is canceled; only onSearchStarted acts.
	 */
	@Override
	public void onSearchEditStarted()
	{
	}

	@Override
	public void onSearchEditCanceled()
	{
	}
}
