package com.caldato.baseapp.http.impl.AccountManagement;

import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

public class ResendConfirmationEmailRequest extends BaseHTTPRequest {

    private String token = null;

    public ResendConfirmationEmailRequest(String token) {
        super("https://www.recipe-service.example/api/account/resend-confirmation", "token=%s", HTTPAsyncTask.HTTPType.POST);
        this.token = token;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ token }; }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected Object parseResponse(String response) {
        return response;
    }
}
