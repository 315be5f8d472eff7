/*
 * Asks resend-confirmation again, sending token through the "token=%s" parameter template.
 */
package com.caldato.baseapp.http.impl.AccountManagement;

public class ResendConfirmationEmailRequest extends AccountRequest {

    public ResendConfirmationEmailRequest(String token) {
        super("resend-confirmation", "token=%s", token);
    }
}
