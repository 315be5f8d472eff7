/*
 * Adds a recipe to the user's bookmarks with a GET request whose query carries the recipe URI, the
 * token and a fixed rating of 1. The raw response body is returned unparsed.
 */
package com.caldato.baseapp.http.impl.MyRecipes;

import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

public class AddToBookmarksRequest extends BaseHTTPRequest {

    private String token = null;
    private String recipeUri = null;

    public AddToBookmarksRequest(String uri, String token) {
        super("https://www.recipe-service.example/api/my-recipes/add", "uri=%s&token=%s&rating=1", HTTPAsyncTask.HTTPType.GET);
        this.token = token;
        this.recipeUri = uri;
    }

    @Override
    protected Object[] getParams() { return new Object[]{ recipeUri, token }; }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected Object parseResponse(String response) {
        return response;
    }

}
