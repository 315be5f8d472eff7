/*
 * Registers a user by credentials, Facebook or Google Plus and reports the resulting Profile to a
 * host implementing SignUpRequestListener. Unlike the sign-in fragment, a single factory takes the
 * way as a parameter, and every way receives the login, the password and the subscribe flag. A
 * response counts as success only when it is a Profile.
 */
package com.caldato.baseapp.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests.SignUpRequest;
import com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests.SignUpViaCredentialsRequest;
import com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests.SignUpViaFacebookRequest;
import com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests.SignUpViaGooglePlusRequest;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;
import com.caldato.baseapp.http.model.Profile;

public class SignUpRequestFragment extends RequestFragment
{
    public static final String ARG_SIGN_IN_UP_WAY = "ARG_SIGN_IN_UP_WAY";
    public static final String ARG_LOGIN = "ARG_LOGIN";
    public static final String ARG_PASSWORD = "ARG_PASSWORD";
    public static final String ARG_SUBSCRIBE = "ARG_SUBSCRIBE";

    /**
     * No ARG_NO_DIALOG is stored, so onResume shows a non-cancelable progress dialog.
     */
    public static RequestFragment newInstance(final SignInUpWays signInUpWay, final String login,
                                              final String password, final boolean subscribe)
    {
        SignUpRequestFragment rf = new SignUpRequestFragment();
        final Bundle b = new Bundle();
        b.putSerializable(ARG_SIGN_IN_UP_WAY, signInUpWay);
        b.putString(ARG_LOGIN, login);
        b.putString(ARG_PASSWORD, password);
        // The subscribe flag is read back with getBoolean and passed to all three request types.
        b.putBoolean(ARG_SUBSCRIBE, subscribe);
        rf.setArguments(b);
        return rf;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        // Checked at attach so the SignUpRequestListener casts in the callbacks hold.
        if (!(activity instanceof SignUpRequestListener))
            throw new RuntimeException("Wrong interface type");
    }

    @Override
    protected BaseHTTPRequest getRequest(final Bundle args)
    {
        // Remains null only if the way matches none of the three cases.
        SignUpRequest request = null;

        switch ((SignInUpWays) args.getSerializable(ARG_SIGN_IN_UP_WAY))
        {
            case FACEBOOK:
                // The social ways also receive ARG_PASSWORD; for the Facebook way, login and
                // password go to SignUpViaFacebookRequest in that order, followed by the subscribe
                // flag.
                request = new SignUpViaFacebookRequest(args.getString(ARG_LOGIN), args.getString(ARG_PASSWORD),
                        args.getBoolean(ARG_SUBSCRIBE));
                break;
            case GOOGLE_PLUS:
                request = new SignUpViaGooglePlusRequest(args.getString(ARG_LOGIN), args.getString(ARG_PASSWORD),
                        args.getBoolean(ARG_SUBSCRIBE));
                break;
            case CREDENTIALS:
                request = new SignUpViaCredentialsRequest(args.getString(ARG_LOGIN), args.getString(ARG_PASSWORD),
                        args.getBoolean(ARG_SUBSCRIBE));
                break;
        }
        return request;
    }

    @Override
    public void onServiceResponse(final String dialogTag, final HTTPServiceProxy sender, final Object response)
    {
        // A null response, or anything other than a Profile, goes to onSignUpFailure with a null
        // error.
        if ((response == null) || (!(response instanceof Profile)))
            ((SignUpRequestListener) getActivity()).onSignUpFailure(null);
        else
            ((SignUpRequestListener) getActivity()).onSignUpSuccess((Profile) response);
    }

    @Override
    protected void onError(String dialogTag, HTTPServiceProxy sender, Object error)
    {
        ((SignUpRequestListener) getActivity()).onSignUpFailure(error);
    }

    @Override
    protected void onSystemError(String dialogTag, HTTPServiceProxy sender, Exception ex)
    {
        ((SignUpRequestListener) getActivity()).onSignUpFailure(ex);
    }
}
