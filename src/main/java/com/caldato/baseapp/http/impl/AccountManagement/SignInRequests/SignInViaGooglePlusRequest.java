/*
 * Sign-in by way "google", whose only parameter is the given access token.
 */
package com.caldato.baseapp.http.impl.AccountManagement.SignInRequests;

public class SignInViaGooglePlusRequest extends SignInRequest {

    public SignInViaGooglePlusRequest(String accessToken) {
        super("google", "accessToken=%s", accessToken);
    }
}
