/*
 * Wraps an account-profile update in a RequestFragment. newInstance stores only the supplied
 * profile fields in the argument Bundle. getRequest later reads them back into an
 * UpdateProfileRequest. The three result callbacks hand the outcome to the host activity, which
 * onAttach requires to implement UpdateProfileRequestListener. A Profile response counts as
 * success; any other response, an error object or an exception is reported as failure.
 */
package com.caldato.baseapp.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.impl.AccountManagement.UpdateProfileRequest;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;
import com.caldato.baseapp.http.model.Profile;

public class UpdateProfileRequestFragment extends RequestFragment {

	/**
	 * The host activity implements this to receive the result; failure gets null, a service error
	 * object or an exception.
	 */
	public interface UpdateProfileRequestListener {
		public void onUpdateProfileSuccess(Profile profile);

		public void onUpdateProfileFailure(Object error);
	}

	private static final String ARG_USERNAME = "ARG_USERNAME";
	private static final String ARG_FIRST_NAME = "ARG_FIRST_NAME";
	private static final String ARG_LAST_NAME = "ARG_LAST_NAME";
	private static final String ARG_GENDER = "ARG_GENDER";
	private static final String ARG_VERSION = "ARG_VERSION";
	private static final String ARG_FACEBOOK_TOKEN = "ARG_FACEBOOK_TOKEN";
	private static final String ARG_ACTIVITY_LEVEL = "ARG_ACTIVITY_LEVEL";
	private static final String ARG_DATE_OF_BIRTH = "ARG_DATE_OF_BIRTH";
	private static final String ARG_WEIGHT_KG = "ARG_WEIGHT_KG";
	private static final String ARG_HEIGHT_CM = "ARG_HEIGHT_CM";
	private static final String ARG_TOKEN = "ARG_TOKEN";

	/**
	 * Null strings and non-positive weight or height are left out of the Bundle. Bundle.getString
	 * then returns null and getInt returns 0 for them, so the request receives null or 0 for every
	 * field that was not given.
	 */
	public static RequestFragment newInstance(String userName,
			String firstName, String lastName, String gender, int version,
			String facebookToken, String activityLevel, String dateOfBirth,
			int weightKg, int heightCm, String token, boolean showProgressDialog) {
		RequestFragment rf = new UpdateProfileRequestFragment();
		Bundle b = new Bundle();
		if (userName != null) {
			b.putString(ARG_USERNAME, userName);
		}
		if (firstName != null) {
			b.putString(ARG_FIRST_NAME, firstName);
		}
		if (lastName != null) {
			b.putString(ARG_LAST_NAME, lastName);
		}
		if (gender != null) {
			b.putString(ARG_GENDER, gender);
		}
		if (facebookToken != null) {
			b.putString(ARG_FACEBOOK_TOKEN, facebookToken);
		}
		if (activityLevel != null) {
			b.putString(ARG_ACTIVITY_LEVEL, activityLevel);
		}
		if (dateOfBirth != null) {
			b.putString(ARG_DATE_OF_BIRTH, dateOfBirth);
		}
		// A weight of 0 or below is not stored, so it reaches the request as 0, the same as an
		// absent value.
		if (weightKg > 0) {
			b.putInt(ARG_WEIGHT_KG, weightKg);
		}
		if (heightCm > 0) {
			b.putInt(ARG_HEIGHT_CM, heightCm);
		}
		// Version and token are stored unconditionally, even when token is null.
		b.putInt(ARG_VERSION, version);
		b.putString(ARG_TOKEN, token);
		// The flag is stored inverted under the literal key "ARG_NO_DIALOG": showProgressDialog
		// true stores false.
		b.putBoolean("ARG_NO_DIALOG", !showProgressDialog);
		rf.setArguments(b);
		return rf;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throwing here at attach time is what makes the unchecked listener casts in the callbacks
		// below hold.
		if (!(activity instanceof UpdateProfileRequestListener)) {
			throw new RuntimeException("Wrong interface type");
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// -------------------------------RequestFragment----------------------------------
	// --------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected BaseHTTPRequest getRequest(Bundle args) {
		// Argument order must match the UpdateProfileRequest constructor, because several
		// parameters share the type String.
		return new UpdateProfileRequest(args.getString(ARG_USERNAME),
				args.getString(ARG_FIRST_NAME), args.getString(ARG_LAST_NAME),
				args.getString(ARG_GENDER), args.getInt(ARG_VERSION),
				args.getString(ARG_FACEBOOK_TOKEN),
				args.getString(ARG_ACTIVITY_LEVEL),
				args.getString(ARG_DATE_OF_BIRTH),
				args.getInt(ARG_WEIGHT_KG),
				args.getInt(ARG_HEIGHT_CM),
				args.getString(ARG_TOKEN));
	}

	@Override
	public void onServiceResponse(String dialogTag, HTTPServiceProxy sender,
			Object response) {
		// A non-Profile response, including null, still reports failure, but with a null error.
		if (response instanceof Profile) {
			((UpdateProfileRequestListener) getActivity())
					.onUpdateProfileSuccess((Profile) response);
		} else {
			((UpdateProfileRequestListener) getActivity())
					.onUpdateProfileFailure(null);
		}
	}

	/**
	 * The error object is passed through to the listener unchanged.
	 */
	@Override
	protected void onError(String dialogTag, HTTPServiceProxy sender,
			Object error) {
		((UpdateProfileRequestListener) getActivity())
				.onUpdateProfileFailure(error);
	}

	/**
	 * An exception is reported through the same failure callback as a service error, so the
	 * listener tells them apart only by the object's type.
	 */
	@Override
	protected void onSystemError(String dialogTag, HTTPServiceProxy sender,
			Exception ex) {
		((UpdateProfileRequestListener) getActivity()).onUpdateProfileFailure(ex);
	}
}
