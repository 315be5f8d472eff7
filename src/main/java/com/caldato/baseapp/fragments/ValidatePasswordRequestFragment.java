/*
 * Runs a password-validation request as a RequestFragment without a progress dialog. newInstance
 * puts the password in the argument Bundle. getRequest wraps it in a ValidatePasswordRequest. The
 * result callbacks report to the host activity as ValidatePasswordRequestListener, which onAttach
 * requires. A String response means success; anything else, an error object or an exception means
 * failure.
 */
package com.caldato.baseapp.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.impl.AccountManagement.helpers.ValidatePasswordRequest;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

public class ValidatePasswordRequestFragment extends RequestFragment {

	public interface ValidatePasswordRequestListener {
		public void onValidatePasswordSuccess(String password);

		public void onValidatePasswordFailure(Object error);
	}

	private static final String ARG_PASSWORD = "ARG_PASSWORD";

	/**
	 * The password is kept in the fragment's argument Bundle until getRequest reads it back out.
	 */
	public static RequestFragment newInstance(String password) {
		RequestFragment rf = new ValidatePasswordRequestFragment();
		Bundle b = new Bundle();
		// Always true here, so no dialog is requested for this check.
		b.putBoolean("ARG_NO_DIALOG", true);
		b.putString(ARG_PASSWORD, password);
		rf.setArguments(b);
		return rf;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The check fails fast at attach, so the callbacks can cast getActivity() without testing
		// it.
		if (!(activity instanceof ValidatePasswordRequestListener)) {
			throw new RuntimeException("Wrong interface type");
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// -------------------------------RequestFragment----------------------------------
	// --------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected BaseHTTPRequest getRequest(Bundle args) {
		return new ValidatePasswordRequest(args.getString(ARG_PASSWORD));
	}

	@Override
	public void onServiceResponse(String dialogTag, HTTPServiceProxy sender,
			Object response) {
		// A null or non-String response is reported as failure with a null error.
		if (response instanceof String) {
			((ValidatePasswordRequestListener) getActivity())
					.onValidatePasswordSuccess((String) response);
		} else {
			((ValidatePasswordRequestListener) getActivity())
					.onValidatePasswordFailure(null);
		}
	}

	/**
	 * The error object is forwarded unchanged.
	 */
	@Override
	protected void onError(String dialogTag, HTTPServiceProxy sender,
			Object error) {
		((ValidatePasswordRequestListener) getActivity())
				.onValidatePasswordFailure(error);
	}

	/**
	 * An exception goes through the same failure method as an error object.
	 */
	@Override
	protected void onSystemError(String dialogTag, HTTPServiceProxy sender,
			Exception ex) {
		((ValidatePasswordRequestListener) getActivity()).onValidatePasswordFailure(ex);
	}
}
