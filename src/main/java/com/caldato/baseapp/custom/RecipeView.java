/*
 * Shows a recipe as an expandable list with a RecipeHeaderView as its header. The list switches
 * between an ingredients adapter and a nutrients adapter when the header's toggles are tapped. The
 * view is also the header's listener: it handles the tab events itself and passes the four recipe
 * actions unchanged to its own optional RecipeViewListener.
 */
package com.caldato.baseapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.caldato.baseapp.R;
import com.caldato.baseapp.adapters.IngredientsAdapter;
import com.caldato.baseapp.adapters.NutrientsAdapter;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.AppUtils;

public class RecipeView extends RelativeLayout implements RecipeHeaderViewListener {

    private ExpandableListView _expandableListView;
    private RecipeHeaderView _recipeHeaderView;
    private IngredientsAdapter _ingredientsAdapter;
    private NutrientsAdapter _nutrientsAdapter;
    private RecipeViewListener _listener;

    public RecipeView(Context context) {
        super(context);
        init();
    }

    public RecipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.recipeview_handset, null));
        _expandableListView = (ExpandableListView)findViewById(R.id.list);

        _recipeHeaderView = new RecipeHeaderView(getContext());
        _recipeHeaderView.setListener(this);
        // The header is added here, before any setAdapter call, which older ListView versions
        // require.
        _expandableListView.addHeaderView(_recipeHeaderView);
    }

	public void setListener(RecipeViewListener listener) {
		_listener = listener;
	}

    /**
     * Both adapters are rebuilt for each recipe, so neither tab keeps an earlier recipe's data.
     * The ingredients adapter is set first, matching the header, which reselects its ingredients
     * toggle.
     */
    public void setRecipe(RecipeModel recipe) {
        _ingredientsAdapter = new IngredientsAdapter(getContext(), recipe);
        _nutrientsAdapter = new NutrientsAdapter(getContext(), recipe);

        _recipeHeaderView.setRecipe(recipe);
        _expandableListView.setAdapter(_ingredientsAdapter);
    }

	/**
	 * This method and the three forwarding methods after it do nothing when no listener has been
	 * set.
	 */
	@Override
	public void onGoToRecipeHtml(RecipeModel recipeModel) {
		if (null != _listener)
			_listener.onGoToRecipeHtml(recipeModel);
	}

	@Override
	public void onShareRecipe(RecipeModel recipeModel, View view) {
		if (null != _listener)
			_listener.onShareRecipe(recipeModel, view);
	}

	@Override
    public void onLogRecipeAsEaten(RecipeModel recipeModel) {
        if (null != _listener)
            _listener.onLogRecipeAsEaten(recipeModel);
    }

	@Override
    public void onAddRemoveBookmark(RecipeModel recipeModel) {
        if (null != _listener)
            _listener.onAddRemoveBookmark(recipeModel);
    }

    @Override
    public void onShowIngredients() {
        // Hides any open keyboard before the list content changes.
        AppUtils.hideKeyboard(this);

        _expandableListView.setAdapter(_ingredientsAdapter);
    }

    @Override
    public void onShowCalories() {
        AppUtils.hideKeyboard(this);

        _expandableListView.setAdapter(_nutrientsAdapter);
    }
}
