/*
 * Signs a user in by credentials, a Facebook token or a Google Plus token and reports to a host
 * implementing SignInRequestListener. Each factory stores its inputs plus a SignInUpWays value in
 * the arguments, and getRequest switches on that value to build the matching request. The two
 * social variants reuse ARG_LOGIN for their token.
 */
package com.caldato.baseapp.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.impl.AccountManagement.SignInRequests.SignInRequest;
import com.caldato.baseapp.http.impl.AccountManagement.SignInRequests.SignInViaCredentialsRequest;
import com.caldato.baseapp.http.impl.AccountManagement.SignInRequests.SignInViaFacebookRequest;
import com.caldato.baseapp.http.impl.AccountManagement.SignInRequests.SignInViaGooglePlusRequest;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

public class SignInRequestFragment extends RequestFragment
{
    public static final String ARG_SIGN_IN_UP_WAY = "ARG_SIGN_IN_UP_WAY";
    public static final String ARG_LOGIN = "ARG_LOGIN";
    public static final String ARG_PASSWORD = "ARG_PASSWORD";

    /**
     * None of the factories sets ARG_NO_DIALOG, so onResume shows a progress dialog for every
     * sign-in.
     */
    public static RequestFragment newInstanceCredentials(final String login, final String password)
    {
        SignInRequestFragment rf = new SignInRequestFragment();
        final Bundle b = new Bundle();
        b.putString(ARG_LOGIN, login);
        b.putString(ARG_PASSWORD, password);
        // Enum values are Serializable, which lets the way be stored here and cast back in
        // getRequest.
        b.putSerializable(ARG_SIGN_IN_UP_WAY, SignInUpWays.CREDENTIALS);
        rf.setArguments(b);
        return rf;
    }

    public static RequestFragment newInstanceFacebook(final String facebookToken)
    {
        SignInRequestFragment rf = new SignInRequestFragment();
        final Bundle b = new Bundle();
        b.putString(ARG_LOGIN, facebookToken);
        b.putSerializable(ARG_SIGN_IN_UP_WAY, SignInUpWays.FACEBOOK);
        rf.setArguments(b);
        return rf;
    }

    public static RequestFragment newInstanceGooglePlus(final String googlePlusToken)
    {
        SignInRequestFragment rf = new SignInRequestFragment();
        final Bundle b = new Bundle();
        b.putString(ARG_LOGIN, googlePlusToken);
        b.putSerializable(ARG_SIGN_IN_UP_WAY, SignInUpWays.GOOGLE_PLUS);
        rf.setArguments(b);
        return rf;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        // Checked at attach so the SignInRequestListener casts below are valid.
        if (!(activity instanceof SignInRequestListener))
            throw new RuntimeException("Wrong interface type");
    }

    @Override
    protected BaseHTTPRequest getRequest(final Bundle args)
    {
        // Stays null only for a way not matched below; each factory sets one of the three.
        SignInRequest request = null;

        switch ((SignInUpWays) args.getSerializable(ARG_SIGN_IN_UP_WAY))
        {
            case FACEBOOK:
                request = new SignInViaFacebookRequest(args.getString(ARG_LOGIN));
                break;
            case GOOGLE_PLUS:
                request = new SignInViaGooglePlusRequest(args.getString(ARG_LOGIN));
                break;
            case CREDENTIALS:
                // Only the credentials way reads ARG_PASSWORD.
                request = new SignInViaCredentialsRequest(args.getString(ARG_LOGIN), args.getString(ARG_PASSWORD));
                break;
        }
        return request;
    }

    @Override
    public void onServiceResponse(final String dialogTag, final HTTPServiceProxy sender, final Object response)
    {
        // A non-null response is read as an Object array of token, expiration date and reactivated
        // flag at indexes 0, 1 and 2; the Long and Boolean are unboxed into the listener's
        // primitive parameters.
        if (response == null)
            ((SignInRequestListener) getActivity()).onSignInFailure(null);
        else
            ((SignInRequestListener) getActivity())
                    .onSignInSuccess(
                            (String) ((Object[]) response)[0],     //token
                            (Long) ((Object[]) response)[1],      //expirationDate
                            (Boolean) ((Object[]) response)[2] //reactivated
                    );
    }

    /**
     * Both error kinds end in onSignInFailure, as does a null response, which passes null.
     */
    @Override
    protected void onError(String dialogTag, HTTPServiceProxy sender, Object error)
    {
        ((SignInRequestListener) getActivity()).onSignInFailure(error);
    }

    @Override
    protected void onSystemError(String dialogTag, HTTPServiceProxy sender, Exception ex)
    {
        ((SignInRequestListener) getActivity()).onSignInFailure(ex);
    }
}
