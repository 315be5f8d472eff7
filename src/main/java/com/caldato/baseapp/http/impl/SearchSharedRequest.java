/*
 * Loads one page of a shared search named by a link, puts the shared "selected" recipe first on
 * page one, and stores the results the same way SearchRequest does. The whole URL is built in the
 * constructor with a null template, so getUrl uses it unchanged apart from any urlAddon or
 * paramsAddon text, both empty by default. parseResponse then writes the search, the page and its
 * recipes in one transaction.
 */
package com.caldato.baseapp.http.impl;

import android.text.TextUtils;

import com.caldato.baseapp.http.HTTPAsyncTask;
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

public class SearchSharedRequest extends BaseHTTPRequest {
    private String query;
    private long page;
    private long searchId;

    public SearchSharedRequest(long page, long searchId, String query, String token) {
        super(formatSearchUrl(page, searchId, query, token), null, HTTPAsyncTask.HTTPType.GET);
        this.query = query;
        this.page = page;
        this.searchId = searchId;
    }

    /**
     * Removes the scheme prefix from the query to get the shared path and appends the page
     * offsets, so from 0 and to 10 give ".../<path>/0/10". A non-empty token adds
     * "?override&token=" with the token encoded. The query must not be null, and the path part is
     * not encoded.
     */
    private static String formatSearchUrl(long page, long searchId, String query, String token) {
        PageModel pageModel = new PageModel(searchId, page);
        String url = "https://www.caldato.com/shared/" + query.replace("edamam-search://", "") + "/" + pageModel.getFrom() + "/" + pageModel.getTo();
        if (!TextUtils.isEmpty(token)) {
            url += "?override&token=" + encodeParam(token);
        }
        return url;
    }

    @Override
    protected Object[] getParams() {
        return null;
    }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected Object parseResponse(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            JSONArray ja = jo.getJSONArray("hits");
            List<RecipeModel> recipes = new ArrayList<RecipeModel>();

            // "selected" is required: if it is missing, a JSONException is thrown and the method
            // returns {null, null}. It is parsed on every page but stored only on page 1.
            JSONObject selectedJO = jo.getJSONObject("selected");
            RecipeModel selectedRecipeModel = RecipeModel.fromJSONObject(selectedJO.getJSONObject("recipe"));
            if (selectedJO.has("bookmarked")) {
                selectedRecipeModel.setBookmarked(selectedJO.getBoolean("bookmarked"));
            }
            selectedRecipeModel.setResponseOrder(0);
            if (page == 1) {
                recipes.add(selectedRecipeModel);
            }

            for (int i = 0; i < ja.length(); i++) {
                JSONObject rjo = ja.getJSONObject(i).getJSONObject("recipe");
                RecipeModel recipeModel = RecipeModel.fromJSONObject(rjo);
                if (ja.getJSONObject(i).has("bookmarked")) {
                    recipeModel.setBookmarked(ja.getJSONObject(i).getBoolean("bookmarked"));
                }
                // On page 1 the selected recipe holds order 0 and the hits shift by one, so the
                // first hit gets 1. On later pages the hits start at 0.
                recipeModel.setResponseOrder(page > 1 ? i : i + 1);
                recipes.add(recipeModel);
            }
            DBUtil.beginTransaction();

            SearchModel searchModel = DBUtil.executeDBRequest(new TableSearches.GetSearchByID(searchId));
            if (searchModel != null) {
                searchModel.setTime(System.currentTimeMillis());
                searchModel.setElementsCount(jo.getInt("count"));
                DBUtil.executeDBRequest(new TableSearches.UpdateSearch(searchModel));
            } else {
                // A new search here stores no filters, and its text is the full query including
                // the scheme prefix.
                searchModel = new SearchModel(System.currentTimeMillis(), query, null);
                searchModel.setElementsCount(jo.getInt("count"));
                DBUtil.executeDBRequest(new TableSearches.RemoveSearchesByText(query));
                DBUtil.executeDBRequest(new TableSearches.AddSearch(searchModel));
            }

            PageModel pageModel = null;
            if (recipes.size() != 0) {
                pageModel = new PageModel(searchId, page);
                // On page 1 the count includes the selected recipe: with from 0 and 9 hits, to
                // becomes 10.
                pageModel.setTo(pageModel.getFrom() + recipes.size());
                PageModel pm = DBUtil.executeDBRequest(new TablePages.GetPageBySearchAndPageNumber(searchModel, page));
                // A page already stored for this search and number is deleted with its recipes
                // before the new one is added.
                if (pm != null) {
                    DBUtil.executeDBRequest(new TableRecipes.DeleteRecipesByPage(pm));
                    DBUtil.executeDBRequest(new TablePages.DeletePage(pm));
                }
                DBUtil.executeDBRequest(new TablePages.AddPage(pageModel, searchModel));
                DBUtil.executeDBRequest(new TableRecipes.AddRecipes(recipes, pageModel));
            }

            DBUtil.setTransactionSuccessful();
            // Returns {searchModel, pageModel}, where pageModel is null when no recipes were
            // collected.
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
