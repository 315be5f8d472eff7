/*
 * Expandable-list adapter that shows each ingredient line of a recipe as a group row with no
 * children. Every count and item is read from the RecipeModel on each call, so the rows follow the
 * model's current lines once the list refreshes.
 */
package com.caldato.baseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.sqlite.model.RecipeModel;

/**
 * ExpandableListAdapter used by the ingredients views: one row per ingredient line, no children.
 */
public class IngredientsAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private RecipeModel recipeModel;

    public IngredientsAdapter(Context context, RecipeModel recipe) {
        inflater = LayoutInflater.from(context);
        recipeModel = recipe;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No child is ever requested, since getChildrenCount is always 0.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The position must be in 0..size-1. getGroupView casts the entry to String.
        return recipeModel.getIngredientLines().get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return recipeModel.getIngredientLines().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused when given. Inflating with a null parent ignores the layout
        // params of the list.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.ingredients_list_item, null);
        ((TextView) view.findViewById(R.id.ingredient_text)).setText((String) getGroup(groupPosition));
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they shift whenever lines are added or removed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
