package com.caldato.baseapp.http.impl.AccountManagement.SignInRequests;

public class SignInViaFacebookRequest extends SignInRequest {

    private String accessToken = null;

    public SignInViaFacebookRequest(String accessToken) {
        super("facebook", "accessToken=%s");
        this.accessToken = accessToken;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ accessToken }; }
}
