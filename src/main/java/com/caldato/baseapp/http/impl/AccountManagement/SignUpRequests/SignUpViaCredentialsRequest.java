package com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests;

public class SignUpViaCredentialsRequest extends SignUpRequest {

    private String email = null;
    private String password = null;
    private boolean subscribe = false;

    public SignUpViaCredentialsRequest(String email, String password, boolean subscribe) {
        super("credentials", "email=%s&password=%s&subscribe=%s");
        this.email = email;
        this.password = password;
        this.subscribe = subscribe;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ email, password, String.valueOf(subscribe) }; }
}
