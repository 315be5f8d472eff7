/*
 * Callback contract for requesting more items, given a recipe model.
 */
package com.caldato.baseapp.custom;

import com.caldato.baseapp.sqlite.model.RecipeModel;

public interface LoadMoreListener {
    void onLoadMore(RecipeModel recipeModel);
}
