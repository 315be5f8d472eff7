/*
 * Account request for "change-email", sending the new email and the token.
 */
package com.caldato.baseapp.http.impl.AccountManagement;

public class ChangeEmailRequest extends AccountRequest {

    public ChangeEmailRequest(String email, String token) {
        super("change-email", "email=%s&token=%s", email, token);
    }
}
