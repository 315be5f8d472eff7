/*
 * A menu entry with a title, a drawable resource id, a selection callback, optional sub-items, and
 * a position. Equality and hashing use only the title and drawable id, while ordering uses only
 * the position.
 */
package com.caldato.baseapp.utils;

import java.util.List;

public class MenuItem implements Comparable<MenuItem> {

    /**
     * A callback stored on the item; this class only stores and returns it and never calls it.
     */
    public interface OnMenuItemSelected {
        void performAction();
    }

    private String mTitle;
    private int mImageDrawable;
    private OnMenuItemSelected mOnMenuItemSelected;
    /**
     * No copy is made, so the caller's list is shared; it stays null until set.
     */
    private List<MenuItem> mSubItems;
    /**
     * Used only by compareTo, never by equals or hashCode.
     */
    private int mPosition;

    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String title) {
        mTitle = title;
    }
    public int getImageDrawable() {
        return mImageDrawable;
    }
    public void setImageDrawable(int image) {
        mImageDrawable = image;
    }
    public List<MenuItem> getSubItems() {
        return mSubItems;
    }
    public void setSubItems(List<MenuItem> subItems) {
        mSubItems = subItems;
    }
    public OnMenuItemSelected getOnMenuItemSelected() {
        return mOnMenuItemSelected;
    }
    public void setOnMenuItemSelected(OnMenuItemSelected onMenuItemSelected) {
        mOnMenuItemSelected = onMenuItemSelected;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mImageDrawable;
        result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof MenuItem))
            return false;
        final MenuItem that = (MenuItem) obj;
        if (this.mImageDrawable != that.mImageDrawable)
            return false;
        // Two null titles count as equal.
        if (this.mTitle == null) {
            if (that.mTitle != null)
                return false;
        } else if (!this.mTitle.equals(that.mTitle))
            return false;
        return true;
    }

    @Override
    public int compareTo(MenuItem another) {
        // Compares directly instead of subtracting, so large values cannot overflow. Example:
        // positions 2 and 5 give -1. Items at the same position compare as 0 even when equals is
        // false, so a sorted set keeps only one of them.
        return this.mPosition > another.mPosition ? 1 : this.mPosition < another.mPosition ? -1 : 0;
    }
}
