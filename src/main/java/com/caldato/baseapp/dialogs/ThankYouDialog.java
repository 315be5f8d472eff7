/*
 * Shows the thank-you text inside the request popup layout, with the content area height taken
 * from a dimension resource, and closes itself 2000 ms after the activity is created.
 */
package com.caldato.baseapp.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldato.baseapp.R;

public class ThankYouDialog extends RequestDialog {
	@Override
	public View getPreparedDialogView(LayoutInflater inflater) {
		View view = super.getPreparedDialogView(inflater);
		ViewGroup.LayoutParams params = _contentView.getLayoutParams();
		params.height = (int) getResources().getDimension(R.dimen.dialog_noconnection_height);
		_contentView.setLayoutParams(params);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showOKResult();
		// Starts the close timer, which RequestDialog cancels if the dialog is dismissed first.
		dismissAfter(2000);
	}
}
