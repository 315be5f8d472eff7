/*
 * Share dialog that posts a recipe link to Facebook. newInstance parcels the recipe, and onCreate
 * stores it in the superclass's _recipeModel field. getPreparedDialogView adds a layout with an
 * editable message (restored from shared preferences), the recipe image, and a preview of the link
 * title, caption and description. Tapping share saves the message and runs an FBPostTask with six
 * strings; runningTask tracks the current task, which is cancelled by a new share or by dismissal.
 * Success shows an OK state and closes after two seconds; failure closes and shows either a toast
 * or a no-connection dialog, depending on connectivity.
 */
package com.caldato.baseapp.dialogs;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.baseapp.R;
import com.caldato.baseapp.social.FBPostTask;
import com.caldato.baseapp.social.SessionStore;
import com.caldato.baseapp.social.Social;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.FontUtil;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;
import com.caldato.baseapp.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FacebookDialog extends ShareDialog {

  public static final String FB_SHARE_LINK_CAPTION = "www.caldato.com";

  public static final String FB_SHARE_LINK_DESCRIPTION = "Found it on Edamam! See this recipe and more on edamam.com or download the app for iOS or Android!";

  private EditText mMessageET;

  private Social _social;

  /**
   * Kept so the pending post can be cancelled from shareToFacebook and onDismiss.
   */
  private AsyncTask<String, Void, Boolean> runningTask;

  public static FacebookDialog newInstance(RecipeModel recipeModel) {
    FacebookDialog dialog = new FacebookDialog();
    Bundle args = new Bundle();
    args.putParcelable("ARG_RECIPE", recipeModel);
    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    if (arguments != null) {
      _recipeModel = arguments.getParcelable("ARG_RECIPE");
    }
  }

  @Override
  protected Social getSocial() {
    // Created on first use and then reused for the dialog's lifetime.
    if (_social == null) {
      _social = SessionStore.getFacebook(getActivity());
    }
    return _social;
  }

  private String getShareFacebookLinkName() {
    // A recipe labelled "Soup" from source "Blog" yields "Soup from Blog"; the same text is shown
    // in the preview and sent with the post.
    return getRecipe().getLabel() + " from " + getRecipe().getSource();
  }

  @Override
  public View getPreparedDialogView(LayoutInflater inflater) {
    // The superclass builds and returns the outer view; this method only fills in the content
    // through setContentView.
    View preparedDialogView = super.getPreparedDialogView(inflater);

    LinearLayout layout = (LinearLayout) View.inflate(getActivity(), R.layout.share_facebook_layout, null);

    mMessageET = (EditText) layout.findViewById(R.id.etMsg);
    // Prefilled with the message saved on the last share.
    mMessageET.setText(SharedPreferencesUtil.getFacebookShareMessage(getActivity()));

    layout.findViewById(R.id.btnFbShare).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        GoogleAnalyticsHelper.sendEvent("AndroidApp", "facebook_dialog", "recommend_clicked", 0L);

        shareToFacebook();
      }
    });


    TextView titleView = (TextView) layout.findViewById(R.id.title);
    titleView.setTypeface(FontUtil.getGeorgia());

    ImageView ivRecipe = (ImageView)layout.findViewById(R.id.ivRecipeImage);
    ImageLoader.getInstance().displayImage(getRecipe().getImage(), ivRecipe);

    TextView tvShareMsgTitle = (TextView) layout.findViewById(R.id.tvShareMsgTitle);
    TextView tvShareMsgUrl = (TextView) layout.findViewById(R.id.tvShareMsgUrl);
    TextView tvShareFbMessage = (TextView)layout.findViewById(R.id.tvShareFbMessage);

    tvShareFbMessage.setText(FB_SHARE_LINK_DESCRIPTION);
    tvShareMsgUrl.setText(FB_SHARE_LINK_CAPTION);
    tvShareMsgTitle.setText(getShareFacebookLinkName());

    setContentView(layout);

    return preparedDialogView;
  }

  private void shareToFacebook() {
    // Cancelling the earlier task makes its onPostExecute skip all UI work through the isCancelled
    // check.
    if (runningTask != null) {
      runningTask.cancel(true);
    }

    String shareMessage = mMessageET.getText().toString();
    // Saved before posting, so the text is kept even if the post fails.
    SharedPreferencesUtil.setFacebookShareMessage(getActivity(), shareMessage);

    runningTask = new FBPostTask(getActivity()) {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        showLoader();
      }

      @Override
      protected void onPostExecute(Boolean isOK) {

        // A cancelled task must not touch a dialog that may already be dismissed or replaced.
        if (!isCancelled()) {
          if (!isOK) {
            // dismissAllowingStateLoss avoids the IllegalStateException raised when dismissing
            // after the host's state was saved.
            dismissAllowingStateLoss();
            if (AppUtils.isInternetAvailable(FacebookDialog.this.getActivity())) {
              Toast.makeText(FacebookDialog.this.getActivity(), getResources().getString(R.string.facebook_error), Toast.LENGTH_SHORT).show();
            } else {
              NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
              // Added with commitAllowingStateLoss for the same reason, since the result can
              // arrive after state is saved.
              FacebookDialog.this.getActivity().getSupportFragmentManager().beginTransaction()
                  .add(noConnectionDialog, "noConnectionDialog").commitAllowingStateLoss();
            }
          } else {
            showOKResult();
            // Leaves the OK state visible for 2000 ms before closing.
            dismissAfter(2000L);
          }
        }
      }
    }.execute(shareMessage,
        getRecipe().getShareUrl(),
        getRecipe().getImage(),
        getShareFacebookLinkName(),
        FB_SHARE_LINK_CAPTION,
        FB_SHARE_LINK_DESCRIPTION
    );
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Stops a pending post so its callback does not run against a closed dialog.
    if (runningTask != null) {
      runningTask.cancel(true);
    }

    super.onDismiss(dialog);
  }

}
