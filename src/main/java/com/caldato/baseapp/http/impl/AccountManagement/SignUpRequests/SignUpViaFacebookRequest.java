package com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests;

public class SignUpViaFacebookRequest extends SignUpRequest {

    private String accessToken = null;
    private String password = null;
    private String email = null;
    private boolean subscribe = false;

    public SignUpViaFacebookRequest(String accessToken, String password, boolean subscribe) {
        this(accessToken, password, null, subscribe);
    }

    // e-mail typed by the user when Facebook does not give one (EmailInputDialog)
    public SignUpViaFacebookRequest(String accessToken, String password, String email, boolean subscribe) {
        super("facebook", "accessToken=%s&password=%s&subscribe=%s");
        this.accessToken = accessToken;
        this.password = password;
        this.email = email;
        this.subscribe = subscribe;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ accessToken, password, String.valueOf(subscribe) }; }

    @Override
    protected String paramsAddon() {
        if (email == null) {
            return super.paramsAddon();
        } else {
            return "&email=" + encodeParam(email);
        }
    }
}
