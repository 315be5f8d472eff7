/*
 * Base for dialogs that share through a social network supplied by a subclass via getSocial. Once
 * a recipe is set, prepareDialog checks the session: a valid one shows the content and loads the
 * user's details; otherwise the loader is shown, login starts and a listener waits for its
 * outcome. The user's picture and a "share as" line are fetched on a background task and placed in
 * the dialog's views. Dismissal cancels that task and removes the login listener.
 */
package com.caldato.baseapp.dialogs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.baseapp.R;
import com.caldato.baseapp.social.Social;
import com.caldato.baseapp.social.SocialLoginListener;
import com.caldato.baseapp.social.User;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.AppUtils;

public abstract class ShareDialog extends RequestDialog {
	public static final String ARG_RECIPE = "ARG_RECIPE";
	protected RecipeModel _recipeModel;
	/**
	 * At most one details download is kept; a new one cancels the one before it.
	 */
	private AsyncTask<Social, Void, Object[]> _userInfoDownloadTask;
	/**
	 * Kept so onDismiss can remove the listener when login never reported back.
	 */
	private SocialLoginListener _loginListener;

	protected RecipeModel getRecipe(){
		return this._recipeModel;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a recipe the dialog is not prepared and stays in its initial layout state.
		if(getRecipe() != null){
			prepareDialog();
		}
	}
	
	protected void prepareDialog() {
		//check current user session
		if(getSocial().isSessionValid()){
			showMainLayout();
			updateUserDetails();
		}else{
			showLoader();
			
			//login over the social network
			try {
				getSocial().login(getActivity());
			} catch (Exception e) {		
				e.printStackTrace();
				// If starting login throws, the dialog closes with a sign-in error and no listener
				// is added.
				dismissAllowingStateLoss();
				Toast.makeText(getActivity(), getResources().getString(R.string.sign_in_error), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// add Social's login listener
			getSocial().addLoginListener(_loginListener = new SocialLoginListener() {
				@Override
				public void userLoggedIn() {
					getSocial().removeLoginListener(this);
					showMainLayout();
					updateUserDetails();
				}
				
				@Override
				public void userLoginError() {
					getSocial().removeLoginListener(this);
					dismissAllowingStateLoss();
					// Login errors with a network show a toast; without one a no-connection dialog
					// is added instead.
					if (AppUtils.isInternetAvailable(getActivity())) {
						Toast.makeText(getActivity(), getResources().getString(R.string.sign_in_error), Toast.LENGTH_SHORT).show();
					} else {
						NoConnectionDialog dialog = new NoConnectionDialog();
						getActivity().getSupportFragmentManager().beginTransaction()
								.add(dialog, "noConnectionDialog").commitAllowingStateLoss();
					}
				}
				
				@Override
				public void userLoginCancel() {
					getSocial().removeLoginListener(this);
					dismissAllowingStateLoss();
				}
			});		
			
		}
	}
	
	protected void updateUserDetails(){
		// Does nothing until the dialog has a view, since the target views are looked up in it.
		if(getView() != null){
			final ImageView ivUserPic = (ImageView) getView().findViewById(R.id.ivUserPic);
			final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.pic_progress_bar);
			final TextView shareAs = (TextView) getView().findViewById(R.id.tvShareAs);
			if (_userInfoDownloadTask != null)
				_userInfoDownloadTask.cancel(true);
			_userInfoDownloadTask = new AsyncTask<Social, Void, Object[]>(){
				private void visibleProgress(boolean isVisible) {
					if (isVisible)
						progress.setVisibility(View.VISIBLE);
					else
						progress.setVisibility(View.INVISIBLE);
				}

				@Override
				protected void onPreExecute() {
					visibleProgress(true);
				}

				@Override
				protected Object[] doInBackground(Social... params) {
					Social social = params[0];
					Bitmap userPic = null;
					// If any step fails, the result stays a null picture and an empty text, which
					// onPostExecute still applies.
					String userInfo = "";
					try {
						User user = social.getUserInfo(social.getCurrentUserId());
						userPic = social.getUserPhoto(user);
						userInfo = getResources().getString(R.string.share_as) + " " + user.getFullName();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return new Object[]{userPic, userInfo};
				}
				
				//Bitmap image, String text
				@Override
				protected void onPostExecute(Object[] result) {
					ivUserPic.setImageBitmap((Bitmap)result[0]);
					// The result array holds the bitmap first and the text second; the text is
					// parsed as HTML.
					shareAs.setText(Html.fromHtml((String)result[1]));
					visibleProgress(false);
				};
			};
			// The current Social is passed as the task's only parameter.
			_userInfoDownloadTask.execute(getSocial());
		}
	}
	
	protected abstract Social getSocial();	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (_userInfoDownloadTask != null)
			_userInfoDownloadTask.cancel(true);
		if (_loginListener != null)
			getSocial().removeLoginListener(_loginListener);
		super.onDismiss(dialog);
	}
}
