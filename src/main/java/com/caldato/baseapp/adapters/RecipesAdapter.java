/*
 * Shows each row of a recipe cursor as a GalleryRecipeItem, converting the row at a position into
 * a RecipeModel when it is needed. getItem moves the shared cursor, so its position follows the
 * last item read.
 */
package com.caldato.baseapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caldato.baseapp.custom.GalleryRecipeItem;
import com.caldato.baseapp.sqlite.model.RecipeModel;

public class RecipesAdapter extends BaseAdapter
{
	private Context mContext;
	private Cursor mRecipesCursor;
	
	public RecipesAdapter(Context c, Cursor recipesCursor)
    {
        mContext = c;
        mRecipesCursor = recipesCursor;
    }

    @Override
	public int getCount()
    {
    	return (mRecipesCursor == null) ? 0 : mRecipesCursor.getCount();
    }

	@Override
	public RecipeModel getItem(int position)
	{
		RecipeModel m = null;
		// Out-of-range positions give null, and getView then returns convertView unchanged.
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
		RecipeModel rm = getItem(position);
		
		if (rm != null)
		{
			GalleryRecipeItem recipeView;
			// A recycled view of any other class is replaced rather than cast.
			if (convertView == null || !(convertView instanceof GalleryRecipeItem))
	        {
				recipeView = new GalleryRecipeItem(mContext);
	        }
			else
			{
				recipeView = (GalleryRecipeItem)convertView;
			}
	        
			recipeView.setTag(position);
			recipeView.setRecipeModel(rm);
			recipeView.loadIcon();
			
			convertView = recipeView;
		}
		
        return convertView;
	}
}
