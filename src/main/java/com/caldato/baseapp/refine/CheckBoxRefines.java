/*
 * Lists every check box filter with its server key, value, label resource and UI group.
 * createItems turns the entries of one key into fresh CheckBoxRefineItem objects.
 */
package com.caldato.baseapp.refine;

import com.caldato.baseapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue of the check box filters: "diet" and "health" codes understood by the server,
 * in display order
 */
public enum CheckBoxRefines {
    BALANCED("diet", "balanced", R.string.refine_balanced, RefineUIGroup.DIET),
    HIGH_PROTEIN("diet", "high-protein", R.string.refine_high_protein, RefineUIGroup.DIET),
    LOW_FAT("diet", "low-fat", R.string.refine_low_fat, RefineUIGroup.DIET),
    LOW_CARB("diet", "low-carb", R.string.refine_low_carb, RefineUIGroup.DIET),
    /**
     * The key and the UI group are independent: vegan and vegetarian are sent under "health" yet
     * shown in the diet group.
     */
    VEGAN("health", "vegan", R.string.refine_vegan, RefineUIGroup.DIET),
    VEGETARIAN("health", "vegetarian", R.string.refine_vegetarian, RefineUIGroup.DIET),
    DAIRY_FREE("health", "dairy-free", R.string.refine_dairy_free, RefineUIGroup.ALLERGIES),
    GLUTEN_FREE("health", "gluten-free", R.string.refine_gluten_free, RefineUIGroup.ALLERGIES),
    PEANUT_FREE("health", "peanut-free", R.string.refine_peanut_free, RefineUIGroup.ALLERGIES),
    TREE_NUT_FREE("health", "tree-nut-free", R.string.refine_tree_nut_free, RefineUIGroup.ALLERGIES),
    ALCOHOL_FREE("health", "alcohol-free", R.string.refine_alcohol_free, RefineUIGroup.ALLERGIES),
    SUGAR_CONSCIOUS("health", "sugar-conscious", R.string.refine_sugar_conscious, RefineUIGroup.ALLERGIES);

    /**
     * Only chooses the section of the dialog an item appears in; it is no part of an item's key or
     * value.
     */
    public enum RefineUIGroup {
        DIET,
        ALLERGIES
    }

    private final String mKey;
    private final String mValue;
    private final int mDisplayNameResId;
    private final RefineUIGroup mUIGroup;

    CheckBoxRefines(String key, String value, int displayNameResId, RefineUIGroup uiGroup) {
        mKey = key;
        mValue = value;
        mDisplayNameResId = displayNameResId;
        mUIGroup = uiGroup;
    }

    /**
     * @return new unselected items for every refine with the given key ("diet" or "health")
     */
    public static List<CheckBoxRefineItem> createItems(String key) {
        // Scans the entries in declaration order and keeps exact key matches. For example, "diet"
        // gives four items with sort orders 0 to 3, and "health" gives eight with 4 to 11. Any
        // other key, null included, gives an empty list, and each call returns new unselected
        // items.
        List<CheckBoxRefineItem> items = new ArrayList<CheckBoxRefineItem>();
        for (CheckBoxRefines refine : values()) {
            if (refine.mKey.equals(key)) {
                items.add(new CheckBoxRefineItem(refine.mKey, refine.mValue, refine.mDisplayNameResId,
                        refine.mUIGroup, refine.ordinal()));
            }
        }
        return items;
    }
}
