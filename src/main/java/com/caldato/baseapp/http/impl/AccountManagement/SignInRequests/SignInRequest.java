/*
 * Base of the sign-in requests: the subclass's way is appended to "sign-in/" as the action, and
 * one shared parser reads the reply.
 */
package com.caldato.baseapp.http.impl.AccountManagement.SignInRequests;

import com.caldato.baseapp.http.impl.AccountManagement.AccountRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common part of the sign-in requests: the response gives Object[]{String token, Long expirationDate, Boolean reactivated}.
 */
public abstract class SignInRequest extends AccountRequest {

    protected SignInRequest(String way, String urlParams, String... params) {
        super("sign-in/" + way, urlParams, params);
    }

    @Override
    protected Object parseResponse(String response) {
        Object[] res = null;
        try {
            JSONObject jsonObj = new JSONObject(response);
            // A missing token, or an expirationDate that is missing or not convertible to a
            // number, throws and yields null. A missing reactivated counts as false.
            res = new Object[]{
                    jsonObj.getString("token"),
                    Long.valueOf(jsonObj.getLong("expirationDate")),
                    Boolean.valueOf(jsonObj.optBoolean("reactivated", false))
            };
        } catch (JSONException e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }
}
