/*
 * Sign-up by way "credentials"; the subscribe flag is sent as the text "true" or "false" after
 * email and password.
 */
package com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests;

public class SignUpViaCredentialsRequest extends SignUpRequest {

    public SignUpViaCredentialsRequest(String email, String password, boolean subscribe) {
        super("credentials", "email=%s&password=%s&subscribe=%s", email, password, String.valueOf(subscribe));
    }
}
