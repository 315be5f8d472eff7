/*
 * Holds an optional minimum and maximum calories bound for search, where 0 means unset. It
 * supplies key, value text and label through the RefineItem methods, and round-trips itself
 * through a small JSON string with toJson and fromJson.
 */
package com.caldato.baseapp.refine;

import android.content.Context;
import android.util.Log;

import com.caldato.baseapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calories per serving filter, sent as "calories=min-max" (either side may be empty)
 */
public class CaloriesRefineItem extends RefineItem {
    private static final String TAG = "CaloriesRefineItem";
    private static final String MIN_STRING = "min", MAX_STRING = "max";

    private int mMinCalories;
    private int mMaxCalories;

    public int getMinCalories() {
        return mMinCalories;
    }

    public void setMinCalories(int minCalories) {
        mMinCalories = minCalories;
    }

    public int getMaxCalories() {
        return mMaxCalories;
    }

    public void setMaxCalories(int maxCalories) {
        mMaxCalories = maxCalories;
    }

    @Override
    public String getKey() {
        return "calories";
    }

    @Override
    public String getValue() {
        // An unset bound becomes an empty side: min 200 with max 0 gives "200-", min 0 with max
        // 500 gives "-500", and both 0 gives "-".
        return (mMinCalories > 0 ? String.valueOf(mMinCalories) : "") + "-"
                + (mMaxCalories > 0 ? String.valueOf(mMaxCalories) : "");
    }

    @Override
    public String getDisplayName(Context context) {
        // Picks the range, from or up-to label; any case without a positive minimum falls to the
        // up-to label with the max.
        if (mMinCalories > 0 && mMaxCalories > 0) {
            return context.getString(R.string.refine_calories_range, mMinCalories, mMaxCalories);
        } else if (mMinCalories > 0) {
            return context.getString(R.string.refine_calories_from, mMinCalories);
        } else {
            return context.getString(R.string.refine_calories_up_to, mMaxCalories);
        }
    }

    @Override
    public boolean isSelected() {
        return mMinCalories > 0 || mMaxCalories > 0;
    }

    public String toJson() {
        // Writes both bounds even when 0, e.g. {"min":200,"max":0}.
        return "{\"" + MIN_STRING + "\":" + mMinCalories + ",\"" + MAX_STRING + "\":" + mMaxCalories + "}";
    }

    /**
     * @param json the string made by {@link #toJson()}, or null
     * @return the item; unselected when json is null
     */
    public static CaloriesRefineItem fromJson(String json) {
        CaloriesRefineItem item = new CaloriesRefineItem();
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optInt yields 0 for a missing key, so an absent bound stays unset. Text that is
                // not JSON is only logged and leaves both bounds 0.
                item.setMinCalories(jsonObject.optInt(MIN_STRING));
                item.setMaxCalories(jsonObject.optInt(MAX_STRING));
            } catch (JSONException e) {
                Log.e(TAG, "fromJson: " + json, e);
            }
        }
        return item;
    }
}
