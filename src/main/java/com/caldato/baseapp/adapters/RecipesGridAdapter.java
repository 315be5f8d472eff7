/*
 * Lays out recipe cursor rows as GridRecipeItem cells. While mCanLoadMore is set, one empty
 * trailing cell is added, and binding it asks the LoadMoreListener for the next page, passing the
 * last real recipe. getCount, getItemViewType and getView all account for that extra cell, so
 * setCanLoadMore changes both the count and the type of the last position. swapCursor replaces the
 * data and redraws.
 */
package com.caldato.baseapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.caldato.baseapp.custom.GridRecipeItem;
import com.caldato.baseapp.custom.LoadMoreListener;
import com.caldato.baseapp.sqlite.model.RecipeModel;

public class RecipesGridAdapter extends BaseAdapter
{
	private static final int	ITEM_RECIPE		=	0;
	private static final int	ITEM_LOAD_MORE	=	1;
		
	private final Context		mContext;
	private final LayoutInflater mLayoutInflater;
	private Cursor				mRecipesCursor;
	
	/**
	 * True by default, so a new adapter shows the load-more cell once it has a cursor.
	 */
	private boolean				mCanLoadMore		=	true;
	private LoadMoreListener 	mListener;
	
	public RecipesGridAdapter(Context context, Cursor c)
    {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mRecipesCursor = c;
    }
	
	public void swapCursor(Cursor cursor)
	{
		mRecipesCursor = cursor;
		notifyDataSetChanged();
	}
	
	public void setListener(LoadMoreListener listener)
	{
		mListener = listener;
	}
	
	public void setCanLoadMore(boolean canLoadMore)
	{
		this.mCanLoadMore = canLoadMore;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// For example, 10 recipes with loading allowed give 11 positions, and position 10 is the
		// load-more cell.
		return (position == getCount() - 1) && mCanLoadMore ? ITEM_LOAD_MORE : ITEM_RECIPE;
	}

    @Override
	public int getCount()
    {
    	// A null cursor gives 0 even when loading more is allowed, so there is no load-more cell
    	// without data.
    	return (mRecipesCursor == null) ? 0 : mRecipesCursor.getCount() + (mCanLoadMore ? 1 : 0);
    }

	@Override
	public RecipeModel getItem(int position)
	{
		RecipeModel m = null;
		if (position >= 0 && position < mRecipesCursor.getCount())
		{
			mRecipesCursor.moveToPosition(position);
			m = RecipeModel.generateMapObject(mRecipesCursor);
		}
		return m;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch(getItemViewType(position))
		{
		case ITEM_RECIPE:
			RecipeModel rm = getItem(position);
			
			GridRecipeItem recipeView;
			// Recycled views arrive here only from recipe cells, because getViewTypeCount keeps
			// the two cell kinds in separate pools.
			if (convertView == null)
			{
				recipeView = new GridRecipeItem(mContext);
			}
			else
			{
				recipeView = (GridRecipeItem)convertView;
			}
			
			recipeView.setTag(position);
			recipeView.setRecipeModel(rm);
			recipeView.loadIcon();
			
			convertView = recipeView;
		break;
		case ITEM_LOAD_MORE:
			// the last cell triggers loading of the next page
			if (convertView == null)
			{
				convertView = new LinearLayout(mContext);
			}
			if (mListener != null)
			{
				// getCount() - 2 is the last real recipe. For example, with 10 recipes the count
				// is 11 and the index is 9.
				mListener.onLoadMore(getItem(getCount() - 2));
			}
		break;
		default:
			return null;
		}
		
        return convertView;
	}
}
