package com.caldato.baseapp.http.impl.AccountManagement;

import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

public class ResetPasswordRequest extends BaseHTTPRequest {

    private String email = null;

    public ResetPasswordRequest(String email) {
        super("https://www.recipe-service.example/api/account/reset-password", "email=%s", HTTPAsyncTask.HTTPType.POST);
        this.email = email;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ email }; }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected Object parseResponse(String response) {
        return response;
    }
}
