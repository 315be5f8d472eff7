/*
 * Base popup for dialogs that run one HTTP request and switch a shared layout between content, a
 * loader and a thank-you text. Subclasses start the request with performRequest and place their
 * own views in the content area with setContentView. The request is cancelled on pause and
 * executed again on resume, and on dismiss it is cancelled together with any close timer. Tablets
 * centre the dialog; other devices place it 30dp from the top.
 */
package com.caldato.baseapp.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.caldato.baseapp.R;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.DisplayUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is abstract dialog.
 * Support perform request and handle it state.
 */
public abstract class RequestDialog extends PopupDialog {
	/**
	 * Last request passed to performRequest, kept so pause and dismiss can cancel it and resume
	 * can run it again.
	 */
	private BaseHTTPRequest _request;
	private Timer _closeTimer;
	protected FrameLayout _contentView;
	protected View _loaderView;
	protected View _thanksTextView;
	
	/**
	 * Will perform request and handle the result.
	 */
	protected void performRequest(BaseHTTPRequest request) {
		_request = request;
		request.execute(getActivity());
	}
	
	@Override
	public View getPreparedDialogView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.popup_dialog, null);
		ImageButton closeBtn = (ImageButton) view.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		_contentView = (FrameLayout) view.findViewById(R.id.content_view);
		_loaderView = view.findViewById(R.id.loader);
		_thanksTextView = view.findViewById(R.id.thanksText);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (DisplayUtil.isTabletDevice(getActivity())) {
			setDialogPositionCenter();
		} else {
			// 30dp converted with the screen density, e.g. density 3.0 gives 90 px.
			setDialogPosition(0, (int)(30 * getActivity().getResources().getDisplayMetrics().density));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (_request != null) {
			_request.cancel();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs the same request object again with the current activity after a pause cancelled it.
		if (_request != null) {
			_request.execute(getActivity());
		}
	}
	
	protected void showLoader() {
		// In each of these helpers exactly one view is visible; INVISIBLE keeps the hidden views'
		// space in the layout.
		_contentView.setVisibility(View.INVISIBLE);
		_loaderView.setVisibility(View.VISIBLE);
		_thanksTextView.setVisibility(View.INVISIBLE);
	}

	protected void showOKResult() {
		_contentView.setVisibility(View.INVISIBLE);
		_loaderView.setVisibility(View.INVISIBLE);
		_thanksTextView.setVisibility(View.VISIBLE);
	}

	protected void showMainLayout() {
		_contentView.setVisibility(View.VISIBLE);
		_loaderView.setVisibility(View.INVISIBLE);
		_thanksTextView.setVisibility(View.INVISIBLE);
	}
	
	protected void setContentView(View view) {
		// Replaces any previous content with the single given view.
		_contentView.removeAllViews();
		_contentView.addView(view);
	}
	
	protected void dismissAfter(long ms) {
		// Each call makes a new Timer and the field keeps the latest one, which onDismiss cancels;
		// the task runs on the Timer's own thread and dismisses allowing state loss.
		_closeTimer = new Timer();
		_closeTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				RequestDialog.this.dismissAllowingStateLoss();
			}
		}, ms);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		//hide keyboard after dialog dismiss
		AppUtils.hideKeyboard(getActivity());
		// Hides the keyboard, then stops the request and the close timer before the base dismissal
		// runs.
		if (_request != null) {
			_request.cancel();
		}
		if (_closeTimer != null) {
			_closeTimer.cancel();
		}
		super.onDismiss(dialog);
	};
}
