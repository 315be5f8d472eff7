/*
 * Removes a recipe from the user's bookmarks with a GET request carrying the recipe URI and token,
 * and hands back the response body as received.
 */
package com.caldato.baseapp.http.impl.MyRecipes;

import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;

public class RemoveFromBookmarksRequest extends BaseHTTPRequest {

    private String token = null;
    private String recipeUri = null;

    public RemoveFromBookmarksRequest(String uri, String token) {
        super("https://www.recipe-service.example/api/my-recipes/remove", "uri=%s&token=%s", HTTPAsyncTask.HTTPType.GET);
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
