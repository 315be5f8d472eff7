/*
 * Loads the user profile for a token and delivers it to a host activity implementing
 * ProfileRequestListener. The token travels in the arguments Bundle from newInstance to
 * getRequest, which RequestFragment calls from onCreate. Each callback makes exactly one listener
 * call.
 */
package com.caldato.baseapp.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.impl.AccountManagement.ProfileRequest;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;
import com.caldato.baseapp.http.model.Profile;

public class ProfileRequestFragment extends RequestFragment
{
    public static final String ARG_TOKEN = "ARG_TOKEN";

    public interface ProfileRequestListener
    {
        void onProfileRequestSuccess(final Profile profile);
        void onProfileRequestFailure(final Object error);
    }

    /**
     * showProgressDialog is stored inverted as ARG_NO_DIALOG: passing true stores false, which
     * makes onResume create the dialog.
     */
    public static RequestFragment newInstance(final String token, final boolean showProgressDialog)
    {
        ProfileRequestFragment rf = new ProfileRequestFragment();
        final Bundle b = new Bundle();
        b.putString(ARG_TOKEN, token);
        b.putBoolean(ARG_NO_DIALOG, !showProgressDialog);
        rf.setArguments(b);

        return rf;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        // Rejecting other hosts here keeps the ProfileRequestListener casts in the callbacks
        // valid.
        if (!(activity instanceof ProfileRequestListener))
            throw new RuntimeException("Wrong interface type");
    }

    @Override
    protected BaseHTTPRequest getRequest(final Bundle args)
    {
        // A token missing from the arguments reaches ProfileRequest as null.
        return new ProfileRequest(args.getString(ARG_TOKEN));
    }

    @Override
    public void onServiceResponse(final String dialogTag, final HTTPServiceProxy sender, final Object response)
    {
        // A null or non-Profile response counts as a failure with a null error; only a Profile
        // instance reaches onProfileRequestSuccess.
        if ((response == null) || (!(response instanceof Profile)))
            ((ProfileRequestListener) getActivity()).onProfileRequestFailure(null);
        else
            ((ProfileRequestListener) getActivity()).onProfileRequestSuccess((Profile) response);
    }

    @Override
    protected void onError(String dialogTag, HTTPServiceProxy sender, Object error)
    {
        ((ProfileRequestListener) getActivity()).onProfileRequestFailure(error);
    }

    @Override
    protected void onSystemError(String dialogTag, HTTPServiceProxy sender, Exception ex)
    {
        ((ProfileRequestListener) getActivity()).onProfileRequestFailure(ex);
    }
}
