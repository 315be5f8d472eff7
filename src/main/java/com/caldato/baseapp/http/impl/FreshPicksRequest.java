/*
 * Fetches the feed of freshly picked recipes and replaces the locally stored copy with it.
 * getParams takes the type and topic query values from string resources. parseResponse reads the
 * "items" array of the first array element, deletes the stored recipes and inserts the new ones
 * inside one transaction, then records the update time.
 */
package com.caldato.baseapp.http.impl;

import com.caldato.baseapp.App;
import com.caldato.baseapp.R;
import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.sqlite.DBUtil;
import com.caldato.baseapp.sqlite.TableRecipes;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreshPicksRequest extends BaseHTTPRequest {

    public FreshPicksRequest() {
        super("https://www.caldato.com/search", "type=%s&topic=%s", HTTPAsyncTask.HTTPType.GET);
    }

    /**
     * Both values are resource strings, which getUrl URL-encodes before putting them into
     * "type=%s&topic=%s".
     */
    @Override
    protected Object[] getParams() {
        return new Object[]{App.getInstance().getResources().getString(R.string.feed), App.getInstance().getResources().getString(R.string.freshly_picked_url)};
    }

    @Override
    protected String paramsAddon() {
        return super.paramsAddon();
    }

    @Override
    protected String getPostData() {
        return null;
    }

    /**
     * Returns the raw response on success, or {null, null} when the body is malformed or holds no
     * items. An empty feed returns before the transaction begins, so the stored recipes stay as
     * they were.
     */
    @Override
    protected Object parseResponse(String response) {
        try {
            JSONArray ja = new JSONArray(response).getJSONObject(0).getJSONArray("items");
            List<RecipeModel> recipes = new ArrayList<RecipeModel>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                RecipeModel recipeModel = RecipeModel.fromJSONObject(jo);
                if (ja.getJSONObject(i).has("bookmarked")) {
                    recipeModel.setBookmarked(ja.getJSONObject(i).getBoolean("bookmarked"));
                }
                // The order keeps the server's sequence, so the third item gets 2.
                recipeModel.setResponseOrder(i);
                recipes.add(recipeModel);
            }
            if (recipes.size() == 0)
                return new Object[]{null, null};
            // The finally block ends any open transaction on both the success and the error path,
            // whether or not setTransactionSuccessful was reached.
            DBUtil.beginTransaction();
            DBUtil.executeDBRequest(new TableRecipes.DeleteRecipesByPage(null));
            DBUtil.executeDBRequest(new TableRecipes.AddRecipes(recipes, null));
            DBUtil.setTransactionSuccessful();
            // The update time is written only after both database writes have run.
            SharedPreferencesUtil.setUpdateTimeFreshlyPicked(App.getInstance(), System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            return new Object[]{null, null};
        } finally {
            if (DBUtil.inTransaction())
                DBUtil.endTransaction();
        }
        return response;
    }

}
