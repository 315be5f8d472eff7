/*
 * Sign-in by way "facebook", whose only parameter is the given access token.
 */
package com.caldato.baseapp.http.impl.AccountManagement.SignInRequests;

public class SignInViaFacebookRequest extends SignInRequest {

    public SignInViaFacebookRequest(String accessToken) {
        super("facebook", "accessToken=%s", accessToken);
    }
}
