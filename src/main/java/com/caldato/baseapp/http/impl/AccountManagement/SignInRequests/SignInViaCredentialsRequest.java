/*
 * Sign-in by way "credentials", sending the email and password as its two parameters.
 */
package com.caldato.baseapp.http.impl.AccountManagement.SignInRequests;

public class SignInViaCredentialsRequest extends SignInRequest {

    public SignInViaCredentialsRequest(String email, String password) {
        super("credentials", "email=%s&password=%s", email, password);
    }
}
