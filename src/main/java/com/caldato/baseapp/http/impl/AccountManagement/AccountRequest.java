package com.caldato.baseapp.http.impl.AccountManagement;

import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

/**
 * A POST to the account service with all its parameters in the form body; the result is the response body.
 */
public class AccountRequest extends BaseHTTPRequest {

    private final String[] params;

    /**
     * urlParams holds one %s for each value in params, in the same order, for example "token=%s"
     * with one token.
     */
    protected AccountRequest(String path, String urlParams, String... params) {
        super("https://www.recipe-service.example/api/account/" + path, urlParams, HTTPAsyncTask.HTTPType.POST);
        this.params = params;
    }

    @Override
    protected Object[] getParams() {
        // getUrl encodes the returned array in place, and a request can be sent again
        return params.clone();
    }

    @Override
    protected String getPostData() {
        return null;
    }

    /**
     * The response body is returned as is, unparsed.
     */
    @Override
    protected Object parseResponse(String response) {
        return response;
    }
}
