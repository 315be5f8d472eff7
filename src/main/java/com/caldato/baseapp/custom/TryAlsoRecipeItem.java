/*
 * Recipe card for the "try also" gallery that extends GalleryRecipeItem with an ingredient count
 * and calories per serving. Each is drawn as a value in one text style followed by a label in
 * another. It supplies its own layout through getView and finds its two extra text views in init,
 * after the parent's setup.
 */
package com.caldato.baseapp.custom;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.DecimalUtil;

public class TryAlsoRecipeItem extends GalleryRecipeItem {

    TextView _calories;
    TextView _ingredients;

    public TryAlsoRecipeItem(Context context) {
        super(context);
    }

    public TryAlsoRecipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TryAlsoRecipeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflated with this as root, so the layout parameters resolve against it, but not attached;
     * attaching is left to the caller.
     */
    @Override
    protected View getView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.tryalso_item, this, false);
    }
    @Override
    protected void init() {
        super.init();
        _calories =  (TextView) findViewById(R.id.calories);
        _ingredients = (TextView)findViewById(R.id.ingredients);

    }

    /**
     * A null model leaves both texts as they were. For 7 ingredients the text is "7 " plus the
     * ingredients label, with "7" in the value style and the rest, including the space, in the
     * title style. Calories use the same split after DecimalUtil formats the per-serving value.
     */
    @Override
    public void setRecipeModel(RecipeModel recipeModel) {
        super.setRecipeModel(recipeModel);

        if (recipeModel != null)
        {
            String count = String.valueOf(recipeModel.getIngredientLines().size());
            SpannableStringBuilder ingString = new SpannableStringBuilder(count + " " + getContext().getString(R.string.ing_btn2_txt));
            ingString.setSpan(new TextAppearanceSpan(getContext(), R.style.recipe_value_font), 0, count.length(), 0);
            ingString.setSpan(new TextAppearanceSpan(getContext(), R.style.recipe_title_font), count.length(), ingString.length(), 0);
            _ingredients.setText(ingString);

            String calories = DecimalUtil.getSignificantValue(recipeModel.getCaloriesPerServing());
            SpannableStringBuilder calString = new SpannableStringBuilder(calories + " " + getContext().getString(R.string.cal_btn2_txt));
            calString.setSpan(new TextAppearanceSpan(getContext(), R.style.recipe_value_font), 0, calories.length(), 0);
            calString.setSpan(new TextAppearanceSpan(getContext(), R.style.recipe_title_font), calories.length(), calString.length(), 0);
            _calories.setText(calString);
        }
    }
}
