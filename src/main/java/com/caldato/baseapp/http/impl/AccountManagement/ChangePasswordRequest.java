package com.caldato.baseapp.http.impl.AccountManagement;

import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

public class ChangePasswordRequest extends BaseHTTPRequest {

    private String oldPassword = null;
    private String newPassword = null;
    private String token = null;

    public ChangePasswordRequest(String oldPassword, String newPassword, String token) {
        super("https://www.recipe-service.example/api/account/change-password", "oldPassword=%s&newPassword=%s&token=%s", HTTPAsyncTask.HTTPType.POST);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.token = token;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ oldPassword, newPassword, token }; }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected Object parseResponse(String response) {
        return response;
    }
}
