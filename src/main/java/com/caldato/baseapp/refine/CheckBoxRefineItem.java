/*
 * One check box filter. The key and value sent to the server, the label's string resource, the UI
 * group and the sort order are fixed at construction; only the selected flag changes.
 */
package com.caldato.baseapp.refine;

import android.content.Context;

/**
 * A diet or health filter shown as a check box in the refine dialog
 */
public class CheckBoxRefineItem extends RefineItem {
    private final String mKey;
    private final String mValue;
    private final int mDisplayNameResId;
    private final CheckBoxRefines.RefineUIGroup mUIGroup;
    /**
     * Set from the enum ordinal by CheckBoxRefines.createItems, so it follows the enum's
     * declaration order.
     */
    private final int mSortOrder;
    /**
     * Starts false, so a new item is unselected until setSelected(true).
     */
    private boolean mSelected;

    public CheckBoxRefineItem(String key, String value, int displayNameResId,
                              CheckBoxRefines.RefineUIGroup uiGroup, int sortOrder) {
        mKey = key;
        mValue = value;
        mDisplayNameResId = displayNameResId;
        mUIGroup = uiGroup;
        mSortOrder = sortOrder;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(mDisplayNameResId);
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public CheckBoxRefines.RefineUIGroup getUIGroup() {
        return mUIGroup;
    }
}
