/*
 * Base for requests that builds the request URL from a base address, an optional format template
 * and extra query text, and maps error responses. Subclasses supply template values through
 * getParams and may add path or query text through urlAddon and paramsAddon. getUrl joins these
 * pieces, and parseError logs the user out on a 401 status.
 */
package com.caldato.baseapp.http.impl;

import android.util.Log;

import com.caldato.baseapp.App;
import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.R;
import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.model.ErrorResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHTTPRequest extends HTTPServiceProxy {
    private String urlParams;
    private String baseUrl;

    protected BaseHTTPRequest(String baseUrl, String urlParams, HTTPAsyncTask.HTTPType type) {
        super(type);
        this.urlParams = urlParams;
        this.baseUrl = baseUrl;
    }

    @Override
    protected String getUrl() {
        String url = urlParams;
        String paramsAddon = paramsAddon();
        if (url != null && !url.trim().equals("")) {
            Object[] params = getParams();
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    // Each param is cast to String, so getParams must return only strings; the
                    // encoded values overwrite the array in place.
                    params[i] = encodeParam((String) params[i]);
                }
                url = String.format(urlParams, params);
            }

            if (paramsAddon != null && !paramsAddon.trim().equals("") && !paramsAddon.startsWith("&")) {
                paramsAddon = "&" + paramsAddon;
            }

            return baseUrl + urlAddon() + "?" + url + paramsAddon;
        } else {
            if (paramsAddon != null && !paramsAddon.trim().equals("")) {
                paramsAddon = "?" + paramsAddon;
            }
            Log.d("TAG", "getUrl() " + baseUrl + urlAddon() + paramsAddon);
            return baseUrl + urlAddon() + paramsAddon;
        }
    }

    protected abstract Object[] getParams();

    /**
     * A 2xx status yields null, and any other status parses the body as an ErrorResponse. A body
     * that is not JSON yields the localized server-error string instead, so callers may receive
     * either type.
     */
    @Override
    protected Object parseError(String statusCode, String response) {
        Object result;
        try {
            if (Integer.valueOf(statusCode) == 401) {
                AppContext.getInstance().logoutUser();
            }
            boolean noErrorsCode = 200 <= Integer.valueOf(statusCode) && Integer.valueOf(statusCode) <= 299;
            result = !noErrorsCode ? ErrorResponse.fromJSONObject(new JSONObject(response)) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            result = App.getInstance().getString(R.string.s_server_error);
        }
        return result;
    }

    protected String urlAddon() {
        return "";
    }

    protected String paramsAddon() {
        return "";
    }

    /**
     * If encoding throws, the failure is logged and the value is returned unencoded.
     */
    protected static String encodeParam(String param) {
        try {
            param = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(BaseHTTPRequest.class.getSimpleName(), "can't encode param", e);
        }
        return param;
    }

}
