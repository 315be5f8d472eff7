/*
 * Sign-up by way "facebook" with access token, password and subscribe flag, plus an optional email
 * added after the template parameters.
 */
package com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests;

public class SignUpViaFacebookRequest extends SignUpRequest {

    private String email = null;

    public SignUpViaFacebookRequest(String accessToken, String password, boolean subscribe) {
        this(accessToken, password, null, subscribe);
    }

    // e-mail typed by the user when Facebook does not give one (EmailInputDialog)
    public SignUpViaFacebookRequest(String accessToken, String password, String email, boolean subscribe) {
        super("facebook", "accessToken=%s&password=%s&subscribe=%s", accessToken, password, String.valueOf(subscribe));
        this.email = email;
    }

    @Override
    protected String paramsAddon() {
        // Without an email the parent's addon is kept; with one, the addon is just "&email="
        // followed by the encoded email.
        if (email == null) {
            return super.paramsAddon();
        } else {
            return "&email=" + encodeParam(email);
        }
    }
}
