/*
 * Asks the entry-validator service by POST whether a password is acceptable and returns a message
 * for the user. getParams fills the template's single %s with the password. When a token was
 * given, paramsAddon appends it encoded in place of the superclass addon.
 */
package com.caldato.baseapp.http.impl.AccountManagement.helpers;

import com.caldato.baseapp.App;
import com.caldato.baseapp.R;
import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

import org.json.JSONObject;

public class ValidatePasswordRequest extends BaseHTTPRequest {

    private String password = null;
    private String token = null;

    public ValidatePasswordRequest(String password) {
        this(password, null);
    }

    public ValidatePasswordRequest(String password, String token) {
        super("https://www.recipe-service.example/api/entry-validator/password", "entry=%s", HTTPAsyncTask.HTTPType.POST);
        this.password = password;
        this.token = token;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ password }; }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected Object parseResponse(String response) {
        String res = null;
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(response);
            // Only "pass-short-err" is localized, and other messages pass through. A missing
            // message key makes getString throw, so the catch returns null, as it does for a
            // non-JSON body.
            res = jsonObj.has("message") && jsonObj.getString("message").equals("pass-short-err") ?
                    App.getInstance().getResources().getString(R.string.pass_short_err) :
                    jsonObj.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    @Override
    protected String paramsAddon() {
        if (token == null) {
            return super.paramsAddon();
        } else {
            return "&token=" + encodeParam(token);
        }
    }
}
