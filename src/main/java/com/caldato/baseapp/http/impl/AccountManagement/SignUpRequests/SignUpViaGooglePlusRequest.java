package com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests;

public class SignUpViaGooglePlusRequest extends SignUpRequest {

    private String accessToken = null;
    private String password = null;
    private boolean subscribe = false;

    public SignUpViaGooglePlusRequest(String accessToken, String password, boolean subscribe) {
        super("google", "accessToken=%s&password=%s&subscribe=%s");
        this.accessToken = accessToken;
        this.password = password;
        this.subscribe = subscribe;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ accessToken, password, String.valueOf(subscribe) }; }
}
