/*
 * Account request "get" that sends only the token and turns the reply into a Profile. parseProfile
 * is public and static, so the sign-up and profile-update requests parse their replies the same
 * way.
 */
package com.caldato.baseapp.http.impl.AccountManagement;

import com.caldato.baseapp.http.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRequest extends AccountRequest {

    public ProfileRequest(String token) {
        super("get", "token=%s", token);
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
