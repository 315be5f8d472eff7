package com.caldato.baseapp.http.impl.AccountManagement;

import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;
import com.caldato.baseapp.http.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRequest extends BaseHTTPRequest {

    private String token = null;

    public ProfileRequest(String token) {
        super("https://www.recipe-service.example/api/account/get", "token=%s", HTTPAsyncTask.HTTPType.POST);
        this.token = token;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ token }; }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected Object parseResponse(String response) {
        return parseProfile(response);
    }

    /**
     * @return the profile in a response of the account service, or null
     */
    public static Profile parseProfile(String response) {
        try {
            return Profile.fromJSONObject(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
