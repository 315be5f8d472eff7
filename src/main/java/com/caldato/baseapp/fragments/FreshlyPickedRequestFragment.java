/*
 * Fetches fresh picks over HTTP without a progress dialog and reports the outcome to a host
 * activity implementing SearchRequestListener. Success is signalled as searchResult with two
 * nulls, so the host receives no data from the response. Both kinds of error go to searchError.
 */
package com.caldato.baseapp.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;
import com.caldato.baseapp.http.impl.FreshPicksRequest;

public class FreshlyPickedRequestFragment extends RequestFragment
{
    /**
     * Sets ARG_NO_DIALOG to true, so RequestFragment.onResume never builds a ProgressDialog for
     * this request.
     */
    public static RequestFragment newInstance()
    {
        FreshlyPickedRequestFragment rf = new FreshlyPickedRequestFragment();
        final Bundle b = new Bundle();
        b.putBoolean(ARG_NO_DIALOG, true);
        rf.setArguments(b);
        return rf;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        // Failing here at attach keeps the SearchRequestListener casts in the callbacks below from
        // failing later.
        if (!(activity instanceof SearchRequestListener))
            throw new RuntimeException("Wrong interface type");
    }

    @Override
    protected BaseHTTPRequest getRequest(final Bundle args)
    {
        return new FreshPicksRequest();
    }

    @Override
    public void onServiceResponse(final String dialogTag, final HTTPServiceProxy sender, final Object response)
    {
        ((SearchRequestListener) getActivity()).searchResult(null, null);
    }

    @Override
    protected void onError(String dialogTag, HTTPServiceProxy sender, Object error)
    {
        ((SearchRequestListener) getActivity()).searchError(error);
    }

    @Override
    protected void onSystemError(String dialogTag, HTTPServiceProxy sender, Exception ex)
    {
        ((SearchRequestListener) getActivity()).searchError(ex);
    }
}
