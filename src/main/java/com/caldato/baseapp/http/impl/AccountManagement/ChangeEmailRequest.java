package com.caldato.baseapp.http.impl.AccountManagement;

import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

public class ChangeEmailRequest extends BaseHTTPRequest {

    private String email = null;
    private String token = null;

    public ChangeEmailRequest(String email, String token) {
        super("https://www.recipe-service.example/api/account/change-email", "email=%s&token=%s", HTTPAsyncTask.HTTPType.POST);
        this.email = email;
        this.token = token;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ email, token }; }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected Object parseResponse(String response) {
        return response;
    }
}
