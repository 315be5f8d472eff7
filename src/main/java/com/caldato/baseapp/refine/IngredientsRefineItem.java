/*
 * Holds the maximum number of ingredients for search, with 0 meaning unset. It exposes the value
 * under key "ingr" with a label, and saves and restores it as a one-field JSON string.
 */
package com.caldato.baseapp.refine;

import android.content.Context;
import android.util.Log;

import com.caldato.baseapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maximum number of ingredient lines filter, sent as "ingr=n"
 */
public class IngredientsRefineItem extends RefineItem {
    private static final String TAG = "IngredientsRefineItem";
    private static final String MAX_STRING = "max";

    private int mMaxIngredientsCount;

    public int getMaxIngredientsCount() {
        return mMaxIngredientsCount;
    }

    public void setMaxIngredientsCount(int maxIngredientsCount) {
        mMaxIngredientsCount = maxIngredientsCount;
    }

    @Override
    public String getKey() {
        return "ingr";
    }

    @Override
    public String getValue() {
        // Unset gives "0"; isSelected is what tells whether the filter applies.
        return String.valueOf(mMaxIngredientsCount);
    }

    @Override
    public String getDisplayName(Context context) {
        // The label always uses the up-to string, even for 0.
        return context.getString(R.string.refine_ingredients_up_to, mMaxIngredientsCount);
    }

    @Override
    public boolean isSelected() {
        return mMaxIngredientsCount > 0;
    }

    public String toJson() {
        // For example, a maximum of 7 gives {"max":7}.
        return "{\"" + MAX_STRING + "\":" + mMaxIngredientsCount + "}";
    }

    /**
     * @param json the string made by {@link #toJson()}, or null
     * @return the item; unselected when json is null
     */
    public static IngredientsRefineItem fromJson(String json) {
        IngredientsRefineItem item = new IngredientsRefineItem();
        if (json != null) {
            try {
                // A missing "max" reads as 0; text that is not JSON is logged and leaves the item
                // unset.
                item.setMaxIngredientsCount(new JSONObject(json).optInt(MAX_STRING));
            } catch (JSONException e) {
                Log.e(TAG, "fromJson: " + json, e);
            }
        }
        return item;
    }
}
