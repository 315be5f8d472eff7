package com.caldato.baseapp.http.impl.AccountManagement.SignInRequests;

public class SignInViaGooglePlusRequest extends SignInRequest {

    private String accessToken = null;

    public SignInViaGooglePlusRequest(String accessToken) {
        super("google", "accessToken=%s");
        this.accessToken = accessToken;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ accessToken }; }
}
