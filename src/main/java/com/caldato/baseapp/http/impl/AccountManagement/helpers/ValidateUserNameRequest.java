/*
 * Checks a user name against the entry-validator service by POST and converts the reply into a
 * displayable message. The user name fills the one %s in the template. A non-null token is
 * appended by paramsAddon, replacing whatever the superclass would add.
 */
package com.caldato.baseapp.http.impl.AccountManagement.helpers;

import com.caldato.baseapp.App;
import com.caldato.baseapp.R;
import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

import org.json.JSONObject;

public class ValidateUserNameRequest extends BaseHTTPRequest {

    private String userName = null;
    private String token = null;

    public ValidateUserNameRequest(String userName) {
        this(userName, null);
    }

    public ValidateUserNameRequest(String userName, String token) {
        super("https://www.recipe-service.example/api/entry-validator/username", "entry=%s", HTTPAsyncTask.HTTPType.POST);
        this.userName = userName;
        this.token = token;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ userName }; }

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
                // The syntax and taken codes map to localized strings, and any other message is
                // returned unchanged.
                if (jsonObj.getString("message").equals("username-syntax-err")) {
                    return App.getInstance().getResources().getString(R.string.username_syntax_err);
                } else if (jsonObj.getString("message").equals("username-taken-err")) {
                    return App.getInstance().getResources().getString(R.string.username_taken_err);
                }
            }

            // Throws when the reply has no message key, and the catch then returns null, the same
            // result as a body that is not valid JSON.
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
            // Without a token the superclass decides the addon.
            return super.paramsAddon();
        } else {
            return "&token=" + encodeParam(token);
        }
    }
}
