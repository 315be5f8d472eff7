package com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests;

import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.AccountManagement.ProfileRequest;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

/**
 * Common part of the sign-up requests: the response is the new account's Profile (no token, sign in afterwards).
 */
public abstract class SignUpRequest extends BaseHTTPRequest {

    protected SignUpRequest(String way, String urlParams) {
        super("https://www.recipe-service.example/api/account/sign-up/" + way, urlParams, HTTPAsyncTask.HTTPType.POST);
    }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected Object parseResponse(String response) {
        return ProfileRequest.parseProfile(response);
    }
}
