/*
 * Callbacks for actions on a shown recipe; the share callback also receives the view that was
 * tapped.
 */
package com.caldato.baseapp.custom;

import android.view.View;

import com.caldato.baseapp.sqlite.model.RecipeModel;

public interface RecipeViewListener {
	void onGoToRecipeHtml(RecipeModel recipeModel);
	void onShareRecipe(RecipeModel recipeModel, View view);
    void onLogRecipeAsEaten(RecipeModel recipeModel);
	void onAddRemoveBookmark(RecipeModel recipeModel);
}
