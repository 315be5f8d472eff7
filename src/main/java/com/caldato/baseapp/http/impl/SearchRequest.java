/*
 * Fetches one page of a recipe search with the user's selected filters and an optional token, then
 * stores the results locally. The constructor captures the selected filters, getParams turns the
 * page into from/to offsets, and paramsAddon appends the filters and the token. parseResponse
 * writes the search, the page and its recipes in one transaction and returns them as {search,
 * page}.
 */
package com.caldato.baseapp.http.impl;

import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.http.HTTPAsyncTask;
import com.caldato.baseapp.refine.RefineItem;
import com.caldato.baseapp.sqlite.DBUtil;
import com.caldato.baseapp.sqlite.TablePages;
import com.caldato.baseapp.sqlite.TableRecipes;
import com.caldato.baseapp.sqlite.TableSearches;
import com.caldato.baseapp.sqlite.model.PageModel;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.sqlite.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest extends BaseHTTPRequest {
    private String query;
    private long page;
    private long searchId;
    private String token;
    /**
     * Captured once at construction, so filters changed later do not affect this request's URL or
     * the search it stores.
     */
    private final List<RefineItem> allSelectedFilters;

    public SearchRequest(long page, long searchId, String query, String token) {
        super("https://www.caldato.com/search", "from=%s&to=%s&q=%s", HTTPAsyncTask.HTTPType.GET);
        this.query = query;
        this.page = page;
        this.searchId = searchId;
        this.token = token;
        allSelectedFilters = AppContext.getInstance().getAllSelectedFilters();
    }

    @Override
    protected Object[] getParams() {
        // The offsets come from PageModel for this search and page, and they are turned into
        // strings because getUrl casts every param to String.
        PageModel pageModel = new PageModel(searchId, page);
        return new Object[]{String.valueOf(pageModel.getFrom()), String.valueOf(pageModel.getTo()), query};
    }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected String paramsAddon() {
        // Each filter becomes "&key=value" with only the value encoded, so one filter diet = "low
        // fat" plus token t gives "&diet=low+fat&token=t". The leading & means getUrl adds no
        // extra separator.
        StringBuilder sb = new StringBuilder();
        for (RefineItem item : allSelectedFilters) {
            sb.append("&").append(item.getKey()).append("=").append(encodeParam(item.getValue()));
        }
        if (token != null) {
            sb.append("&token=").append(encodeParam(token));
        }
        return sb.toString();
    }

    @Override
    protected Object parseResponse(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            JSONArray ja = jo.getJSONArray("hits");
            List<RecipeModel> recipes = new ArrayList<RecipeModel>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject rjo = ja.getJSONObject(i).getJSONObject("recipe");
                RecipeModel recipeModel = RecipeModel.fromJSONObject(rjo);
                if (ja.getJSONObject(i).has("bookmarked")) {
                    recipeModel.setBookmarked(ja.getJSONObject(i).getBoolean("bookmarked"));
                }
                recipeModel.setResponseOrder(i);
                recipes.add(recipeModel);
            }

            DBUtil.beginTransaction();

            SearchModel searchModel = DBUtil.executeDBRequest(new TableSearches.GetSearchByID(searchId));
            // A known search gets a fresh time and count. Otherwise a new search with the query
            // and filters is built, and searches with the same text are removed before it is
            // added.
            if (searchModel != null) {
                searchModel.setTime(System.currentTimeMillis());
                searchModel.setElementsCount(jo.getInt("count"));
                DBUtil.executeDBRequest(new TableSearches.UpdateSearch(searchModel));
            } else {
                searchModel = new SearchModel(System.currentTimeMillis(), query, allSelectedFilters);
                searchModel.setElementsCount(jo.getInt("count"));
                DBUtil.executeDBRequest(new TableSearches.RemoveSearchesByText(query));
                DBUtil.executeDBRequest(new TableSearches.AddSearch(searchModel));
            }

            PageModel pageModel = null;
            if (recipes.size() != 0) {
                pageModel = new PageModel(searchId, page);
                // "to" is recomputed from the hits actually received: if from is 20 and 7 recipes
                // came back, to becomes 27.
                pageModel.setTo(pageModel.getFrom() + recipes.size());
                PageModel pm = DBUtil.executeDBRequest(new TablePages.GetPageBySearchAndPageNumber(searchModel, page));
                // A page already stored for this search and number is deleted along with its
                // recipes, so reloading a page replaces it instead of adding a copy.
                if (pm != null) {
                    DBUtil.executeDBRequest(new TableRecipes.DeleteRecipesByPage(pm));
                    DBUtil.executeDBRequest(new TablePages.DeletePage(pm));
                }
                DBUtil.executeDBRequest(new TablePages.AddPage(pageModel, searchModel));
                DBUtil.executeDBRequest(new TableRecipes.AddRecipes(recipes, pageModel));
            }

            // Reached only after every write has run; the finally block ends the transaction in
            // every case.
            DBUtil.setTransactionSuccessful();
            return new Object[]{searchModel, pageModel};
        } catch (JSONException e) {
            e.printStackTrace();
            return new Object[]{null, null};
        } finally {
            if (DBUtil.inTransaction())
                DBUtil.endTransaction();
        }
    }

}
