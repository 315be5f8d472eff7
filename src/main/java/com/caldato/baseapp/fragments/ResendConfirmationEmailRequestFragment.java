/*
 * Asks the server to resend the account confirmation email for a token and reports to a host
 * implementing ResendConfirmationEmailRequestListener. Any response, null included, counts as
 * success; only the two error callbacks report failure.
 */
package com.caldato.baseapp.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.impl.AccountManagement.ResendConfirmationEmailRequest;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

public class ResendConfirmationEmailRequestFragment extends RequestFragment
{
    /**
     * Kept private, unlike ProfileRequestFragment's public key of the same value; only newInstance
     * and getRequest use it.
     */
    private static final String ARG_TOKEN = "ARG_TOKEN";

    public interface ResendConfirmationEmailRequestListener
    {
        void onResendConfirmationEmailSuccess();
        void onResendConfirmationEmailFailure(final Object error);
    }

    /**
     * No ARG_NO_DIALOG is set, so getBoolean defaults to false in onResume and a non-cancelable
     * ProgressDialog is shown while the request runs.
     */
    public static RequestFragment newInstance(final String token)
    {
        ResendConfirmationEmailRequestFragment rf = new ResendConfirmationEmailRequestFragment();
        final Bundle b = new Bundle();
        b.putString(ARG_TOKEN, token);
        rf.setArguments(b);

        return rf;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        // Failing at attach keeps the listener casts in the callbacks from throwing later.
        if (!(activity instanceof ResendConfirmationEmailRequestListener))
            throw new RuntimeException("Wrong interface type");
    }

    @Override
    protected BaseHTTPRequest getRequest(final Bundle args)
    {
        return new ResendConfirmationEmailRequest(args.getString(ARG_TOKEN));

    }

    @Override
    public void onServiceResponse(final String dialogTag, final HTTPServiceProxy sender, final Object response)
    {
        ((ResendConfirmationEmailRequestListener) getActivity()).onResendConfirmationEmailSuccess();
    }

    @Override
    protected void onError(String dialogTag, HTTPServiceProxy sender, Object error)
    {
        ((ResendConfirmationEmailRequestListener) getActivity()).onResendConfirmationEmailFailure(error);
    }

    @Override
    protected void onSystemError(String dialogTag, HTTPServiceProxy sender, Exception ex)
    {
        ((ResendConfirmationEmailRequestListener) getActivity()).onResendConfirmationEmailFailure(ex);
    }

}
