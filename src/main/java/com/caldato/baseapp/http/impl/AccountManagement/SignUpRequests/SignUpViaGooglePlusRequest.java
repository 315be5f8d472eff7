/*
 * Sign-up by way "google"; subscribe goes out as "true" or "false", after the access token and
 * password.
 */
package com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests;

public class SignUpViaGooglePlusRequest extends SignUpRequest {

    public SignUpViaGooglePlusRequest(String accessToken, String password, boolean subscribe) {
        super("google", "accessToken=%s&password=%s&subscribe=%s", accessToken, password, String.valueOf(subscribe));
    }
}
