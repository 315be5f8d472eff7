/*
 * Resolves a search string from the intent and starts a search request through a tagged request
 * fragment. An explicit ARG_SEARCH extra wins over the intent's data URI. The
 * SearchRequestListener callbacks then either open the recipe slider for the returned search model
 * or show a no-connection dialog that closes the activity. Going back stops any pending request
 * and reports a cancelled result.
 */
package com.caldato.baseapp.deeplink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.BaseFragmentActivity;
import com.caldato.baseapp.R;
import com.caldato.baseapp.RecipesSliderActivity;
import com.caldato.baseapp.custom.SearchBar;
import com.caldato.baseapp.dialogs.NoConnectionDialog;
import com.caldato.baseapp.fragments.RequestFragment;
import com.caldato.baseapp.fragments.SearchRequestFragment;
import com.caldato.baseapp.fragments.SearchRequestListener;
import com.caldato.baseapp.sqlite.model.PageModel;
import com.caldato.baseapp.sqlite.model.SearchModel;
import com.caldato.baseapp.utils.DisplayUtil;

public class SearchRecipeActivity extends BaseFragmentActivity implements SearchRequestListener {

  public static final String ARG_SEARCH = "ARG_SEARCH";

  private static final String TAG_SEARCH_REQUEST = "TAG_SEARCH_REQUEST";

  @Override
  @SuppressWarnings("ConstantConditions")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.search_activity);

    // Stays null when the intent has neither the extra nor data, and then the activity finishes
    // without starting a request.
    String searchString = null;
    if (getIntent().hasExtra(ARG_SEARCH)) {
      searchString = getIntent().getStringExtra(ARG_SEARCH);
    } else if (getIntent().getData() != null) {
      // The whole data URI, as text, becomes the search string.
      searchString = getIntent().getDataString();
      // The flag is written into this activity's own intent so searchResult can read it later;
      // launches through the explicit extra never set it, so they forward false.
      getIntent().putExtra("extra_launched_from_deeplink", true);
    }
    SearchBar sb = (SearchBar)findViewById(R.id.searchBar);
    if (DisplayUtil.isTabletDevice(this)) {
      sb.setMode(SearchBar.SearchBarMode.BUTTON_MODE);
    }
    if (searchString != null) {
      // Registering the request under TAG_SEARCH_REQUEST lets onBackPressed find the same fragment
      // and stop it.
      RequestFragment.doRequest(TAG_SEARCH_REQUEST, this.getSupportFragmentManager(),
          SearchRequestFragment.newInstance(1L, -1L, searchString, AppContext.getInstance().getToken()));
    } else {
      this.finish();
    }
  }

  @Override
  public void onBackPressed() {
    // The lookup can return null, for example when no request was ever started, so the stop call
    // is guarded.
    SearchRequestFragment srf = (SearchRequestFragment)getFragment(TAG_SEARCH_REQUEST);
    if (srf != null) {
      srf.stopRequest();
    }
    // Set before super.onBackPressed() so the result is already in place when the activity
    // finishes.
    setResult(RESULT_CANCELED);
    super.onBackPressed();
  }

  /**
   * Cancel goes through onBackPressed, so the request is stopped and the cancelled result is set
   * the same way as on a back press.
   */
  public void onCancelClicked(View v) {
    onBackPressed();
  }

  @Override
  public void searchResult(SearchModel searchModel, PageModel pageModel) {

    Intent intent = new Intent(this, RecipesSliderActivity.class);
    // CLEAR_TOP reuses an existing slider instance in the task and removes anything above it; this
    // activity is not finished here.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("ARG_SEARCH_MODEL_ID", searchModel.getId());
    // Defaults to false when the flag was never written in onCreate.
    intent.putExtra("extra_launched_from_deeplink", getIntent().getBooleanExtra("extra_launched_from_deeplink", false));
    startActivity(intent);
  }

  @Override
  public void searchError(Object error) {
    NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
    // Finishing on dismiss keeps the activity from staying open with no results to show.
    noConnectionDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        finish();
      }
    });
    noConnectionDialog.show(this.getSupportFragmentManager(), "noConnectionDialog");
  }

}
