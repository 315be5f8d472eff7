/*
 * Requests password reset instructions for email, sent through "email=%s".
 */
package com.caldato.baseapp.http.impl.AccountManagement;

public class ResetPasswordRequest extends AccountRequest {

    public ResetPasswordRequest(String email) {
        super("reset-password", "email=%s", email);
    }
}
