/*
 * Presents rows of a recipe cursor, optionally replacing one row with an empty placeholder. It can
 * also append a load-more row that asks the listener for the next page whenever that row is drawn.
 * Row type is derived from the position and the flags below, and getView dispatches on that type,
 * so a recycled view always matches its row.
 */
package com.caldato.baseapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.caldato.baseapp.R;
import com.caldato.baseapp.custom.LoadMoreListener;
import com.caldato.baseapp.custom.TryAlsoRecipeItem;
import com.caldato.baseapp.sqlite.model.RecipeModel;

public class TryAlsoAdapter extends BaseAdapter {

    private final Context mContext;
    private Cursor mRecipesCursor;
    private LoadMoreListener mListener;
    private final LayoutInflater mLayoutInflater;
    private final int ITEM_RECIPE = 0;
    private final int ITEM_COLLAPSE = 1;
    private final int ITEM_LOAD_MORE = 2;
    /**
     * A value of -1 means no row is collapsed; a collapse applies only while mEnableCollapses is
     * true.
     */
    private int mCollapsedPosition = -1;
    private boolean mEnableCollapses = false;
    private boolean mCanLoadMore = true;

    public TryAlsoAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void swapCursor(Cursor cursor) {
        this.mRecipesCursor = cursor;
        this.notifyDataSetChanged();
    }

    /**
     * This setter and setCanLoadMore do not refresh the list; they take effect on the next notify,
     * such as one from swapCursor or setCollapsedPosition.
     */
    public void setEnableCollapses(boolean enableCollapses) {
        mEnableCollapses = enableCollapses;
    }

    public void setCollapsedPosition(int position) {
        mCollapsedPosition = position;
        notifyDataSetChanged();
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    public void setListener(LoadMoreListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // If the collapsed row and the load-more row fall on the same position, the collapsed row
        // wins.
        return position == mCollapsedPosition && mEnableCollapses ? ITEM_COLLAPSE : position == getCount() - 1 && mCanLoadMore ? ITEM_LOAD_MORE : ITEM_RECIPE;
    }

    @Override
    public int getCount() {
        // A cursor of 10 rows with loading enabled gives 11 rows, the last being the load-more
        // row.
        return mRecipesCursor != null ? mRecipesCursor.getCount() + (mCanLoadMore ? 1 : 0) : 0;
    }

    @Override
    public RecipeModel getItem(int position) {
        RecipeModel model = null;
        // Positions outside the cursor, including the load-more row, give null; reading a row
        // moves the shared cursor as a side effect.
        if (position >= 0 && position < mRecipesCursor.getCount()) {
            mRecipesCursor.moveToPosition(position);
            model = RecipeModel.generateMapObject(mRecipesCursor);
        }
        return model;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        switch (type) {
            case ITEM_RECIPE:
                if (convertView == null) {
                    convertView = new TryAlsoRecipeItem(mContext);
                }
                RecipeModel rm = getItem(position);
                TryAlsoRecipeItem recipeView = (TryAlsoRecipeItem) convertView;
                recipeView.setTag(position);
                recipeView.setRecipeModel(rm);
                recipeView.loadIcon();
                break;
            case ITEM_COLLAPSE:
                if (convertView == null) {
                    convertView = new LinearLayout(mContext); // empty placeholder view
                }
                break;
            case ITEM_LOAD_MORE:
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.tryalso_load_more_item, parent, false);
                }
                if (mListener != null) {
                    // getCount() - 2 is the last cursor row, for example index 9 of 10. This runs
                    // every time the row is bound, and with an empty cursor the listener receives
                    // null.
                    RecipeModel model = getItem(getCount() - 2);
                    mListener.onLoadMore(model);
                }
                break;
            default:
                return null;

        }
        return convertView;
    }
}
