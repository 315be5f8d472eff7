package com.caldato.baseapp.http.impl.AccountManagement.SignInRequests;

public class SignInViaCredentialsRequest extends SignInRequest {

    private String email = null;
    private String password = null;

    public SignInViaCredentialsRequest(String email, String password) {
        super("credentials", "email=%s&password=%s");
        this.email = email;
        this.password = password;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ email, password }; }
}
