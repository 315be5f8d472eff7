/*
 * Sends a query as a GET autocomplete request and turns the JSON array of suggestion strings it
 * returns into search models. The base class fills the "q=%s" template with the URL-encoded value
 * that getParams returns, then passes the response body to parseResponse.
 */
package com.caldato.baseapp.http.impl;

import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.sqlite.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AutoCompleteRequest extends BaseHTTPRequest {
    private String requestString;

    public AutoCompleteRequest(String requestString) {
        super("https://www.caldato.com/auto-complete", "q=%s", HTTPAsyncTask.HTTPType.GET);
        this.requestString = requestString;
    }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected Object[] getParams() {
        return new Object[]{requestString};
    }

    /**
     * Returns null when the body is not a JSON array, and an empty list for an empty array. Each
     * suggestion gets the current time and no filters, so its position in the list is its only
     * ordering.
     */
    @Override
    protected Object parseResponse(String response) {
        List<SearchModel> list = null;
        try {
            JSONArray ja = new JSONArray(response);
            list = new ArrayList<SearchModel>();
            for (int i = 0; i < ja.length(); i++) {
                list.add(new SearchModel(System.currentTimeMillis(), ja.getString(i), null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

}
