/*
 * Callbacks asking to move to the previous or the next recipe.
 */
package com.caldato.baseapp.custom;

public interface RecipeViewNavigationListener {

    void onPrevRecipe();

    void onNextRecipe();

}
