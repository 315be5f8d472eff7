/*
 * Header events: the recipe actions plus the two tab toggles.
 */
package com.caldato.baseapp.custom;

public interface RecipeHeaderViewListener extends RecipeViewListener {
	void onShowIngredients();

	void onShowCalories();
}
