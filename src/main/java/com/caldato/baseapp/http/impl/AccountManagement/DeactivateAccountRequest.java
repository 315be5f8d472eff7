/*
 * Account request for "deactivate"; the token is its only parameter.
 */
package com.caldato.baseapp.http.impl.AccountManagement;

public class DeactivateAccountRequest extends AccountRequest {

    public DeactivateAccountRequest(String token) {
        super("deactivate", "token=%s", token);
    }
}
