/*
 * Runs an email-validation request as a RequestFragment with the progress dialog off. The email
 * passes through the argument Bundle into a ValidateEmailRequest. The outcome goes back to the
 * host activity through ValidateEmailRequestListener, which onAttach requires. Only a String
 * response counts as success.
 */
package com.caldato.baseapp.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.impl.AccountManagement.helpers.ValidateEmailRequest;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

public class ValidateEmailRequestFragment extends RequestFragment {

	public interface ValidateEmailRequestListener {
		public void onValidateEmailSuccess(String email);

		public void onValidateEmailFailure(Object error);
	}

	private static final String ARG_EMAIL = "ARG_EMAIL";

	/**
	 * A null email is stored as-is and reaches ValidateEmailRequest as null.
	 */
	public static RequestFragment newInstance(String email) {
		RequestFragment rf = new ValidateEmailRequestFragment();
		Bundle b = new Bundle();
		// This request always suppresses the progress dialog; unlike the profile update, no caller
		// option changes it.
		b.putBoolean("ARG_NO_DIALOG", true);
		b.putString(ARG_EMAIL, email);
		rf.setArguments(b);
		return rf;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Rejecting a host without the listener here keeps the casts of getActivity() below from
		// failing later.
		if (!(activity instanceof ValidateEmailRequestListener)) {
			throw new RuntimeException("Wrong interface type");
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// -------------------------------RequestFragment----------------------------------
	// --------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected BaseHTTPRequest getRequest(Bundle args) {
		return new ValidateEmailRequest(args.getString(ARG_EMAIL));
	}

	@Override
	public void onServiceResponse(String dialogTag, HTTPServiceProxy sender,
			Object response) {
		// Success passes on the String the service returned, which need not equal the email that
		// was sent.
		if (response instanceof String) {
			((ValidateEmailRequestListener) getActivity())
					.onValidateEmailSuccess((String) response);
		} else {
			((ValidateEmailRequestListener) getActivity())
					.onValidateEmailFailure(null);
		}
	}

	/**
	 * The service's error object goes to the listener unchanged.
	 */
	@Override
	protected void onError(String dialogTag, HTTPServiceProxy sender,
			Object error) {
		((ValidateEmailRequestListener) getActivity())
				.onValidateEmailFailure(error);
	}

	/**
	 * Exceptions use the same failure callback as service errors.
	 */
	@Override
	protected void onSystemError(String dialogTag, HTTPServiceProxy sender,
			Exception ex) {
		((ValidateEmailRequestListener) getActivity()).onValidateEmailFailure(ex);
	}
}
