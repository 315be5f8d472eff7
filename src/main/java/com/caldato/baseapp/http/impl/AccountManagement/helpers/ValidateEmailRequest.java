/*
 * Sends an email address to the entry-validator service by POST and turns the JSON reply into a
 * message for the user. The constructor hands the superclass the URL, a template with one %s slot
 * and the method. getParams supplies the email for that slot, and paramsAddon adds an optional
 * token.
 */
package com.caldato.baseapp.http.impl.AccountManagement.helpers;

import com.caldato.baseapp.App;
import com.caldato.baseapp.R;
import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

import org.json.JSONObject;

public class ValidateEmailRequest extends BaseHTTPRequest {

    private String email = null;
    private String token = null;

    public ValidateEmailRequest(String email) {
        this(email, null);
    }

    public ValidateEmailRequest(String email, String token) {
        super("https://www.recipe-service.example/api/entry-validator/email", "entry=%s", HTTPAsyncTask.HTTPType.POST);
        this.email = email;
        this.token = token;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ email }; }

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

            if (jsonObj.has("message")) {
                // The two known codes become localized strings, and any other message is returned
                // as sent. With no message key, getString throws and the catch yields null, the
                // same result as a body that is not JSON.
                if (jsonObj.getString("message").equals("email-syntax-err")) {
                    return App.getInstance().getResources().getString(R.string.email_syntax_err);
                } else if (jsonObj.getString("message").equals("email-taken-err")) {
                    return App.getInstance().getResources().getString(R.string.email_taken_err);
                }
            }

            res = jsonObj.getString("message");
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
            // A non-null token replaces the superclass addon rather than extending it.
            return "&token=" + encodeParam(token);
        }
    }
}
