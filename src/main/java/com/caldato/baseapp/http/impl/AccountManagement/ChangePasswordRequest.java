/*
 * Account request for "change-password", sending the old and new passwords plus the token, in
 * template order.
 */
package com.caldato.baseapp.http.impl.AccountManagement;

public class ChangePasswordRequest extends AccountRequest {

    public ChangePasswordRequest(String oldPassword, String newPassword, String token) {
        super("change-password", "oldPassword=%s&newPassword=%s&token=%s", oldPassword, newPassword, token);
    }
}
