package com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests;

import com.caldato.baseapp.http.impl.AccountManagement.AccountRequest;
import com.caldato.baseapp.http.impl.AccountManagement.ProfileRequest;

/**
 * Common part of the sign-up requests: the response is the new account's Profile (no token, sign in afterwards).
 */
public abstract class SignUpRequest extends AccountRequest {

    protected SignUpRequest(String way, String urlParams, String... params) {
        super("sign-up/" + way, urlParams, params);
    }

    @Override
    protected Object parseResponse(String response) {
        return ProfileRequest.parseProfile(response);
    }
}
