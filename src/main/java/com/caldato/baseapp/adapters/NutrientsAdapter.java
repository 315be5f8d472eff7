/*
 * Builds an expandable nutrition list for one recipe. Group 0 is a NutritionHeaderView, and every
 * later group is nutrient groupPosition - 1 of the recipe, with that nutrient's sub-elements as
 * its children. Each amount and daily percentage shown is the recipe total divided by the current
 * servings, which start at the recipe yield. The header reports servings changes through
 * servingsChanged, which stores the new count and redraws, so every row is divided again. Group
 * labels are coloured by macronutrient. Views are inflated fresh on each call rather than reused
 * from convertView.
 */
package com.caldato.baseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.custom.NutritionHeaderView;
import com.caldato.baseapp.http.model.NutrientInfo;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.DecimalUtil;

/**
 * ExpandableListAdapter used by the nutrients views.
 */
public class NutrientsAdapter extends BaseExpandableListAdapter implements	NutritionHeaderView.NutritionHeaderViewListener {

	/**
	 * List position of the header. Each nutrient index is the position minus one; for example,
	 * position 3 shows nutrient 2.
	 */
	private static final int HEADER_GROUP_INDEX = 0;
	
    // Need the LayoutInflater to convert our XML resource into the
    // View objects (and subviews) that comprise the ListView
    // children.
    private LayoutInflater inflater;
    private RecipeModel recipeModel;
    /**
     * Divisor for every value shown; replaced by the header through servingsChanged.
     */
    private int servings;

    // Constructor. We pass in the resources we need so that
    // we can use them in the other methods
    public NutrientsAdapter(Context context, RecipeModel recipe) {
        inflater = LayoutInflater.from(context);
        recipeModel = recipe;
        // The int cast drops the fraction, so a yield of 2.9 starts as 2 servings.
        servings = (int) recipe.getYield();
    }

    /**
     * Child rows are built straight from the recipe in getChildView, so no child object is
     * exposed.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        NutrientInfo ni;
        String sv;

        // a new row view is inflated every time
        View view = inflater.inflate(R.layout.nutrition_list_child_item, null);

        // group 0 is the header, so nutrient groups are shifted by one
        NutrientInfo group = recipeModel
                .getNutrientInfo(groupPosition - 1);

        // A group without sub-elements leaves the freshly inflated row unfilled.
        if (group.getSubElements() != null) {
            ni = group.getSubElements().get(childPosition);

            TextView nutrientLabel = (TextView) view.findViewById(R.id.nut_list_macronutrient);
            nutrientLabel.setText(ni.getLabel());

            // Per-serving amount, with the unit appended directly. For example, a total of 600
            // over 4 servings gives 150 before DecimalUtil formats it.
            sv = DecimalUtil.getSignificantValue(ni.getTotal() / servings);

            TextView quantityLabel = (TextView) view.findViewById(R.id.nut_list_quantity);
            quantityLabel.setText(sv + ni.getUnit());

            TextView dailyValueLabel = (TextView) view.findViewById(R.id.nut_list_dv);

            // Only nutrients with a reference daily intake show a percentage. For example, a daily
            // value of 40 over 4 servings shows 10%. Others get an empty column.
            if (ni.isHasRDI()) {
                sv = DecimalUtil.getSignificantValue(ni.getDaily() / servings) + "%";
                dailyValueLabel.setText(sv);
            } else {
                dailyValueLabel.setText("");
            }
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        NutrientInfo ni;
        // The header has no children, and with no recipe every group has zero children.
        if (groupPosition != HEADER_GROUP_INDEX && recipeModel != null) {
            ni = recipeModel.getNutrientInfo(groupPosition - 1);

            if (ni.getSubElements() != null) {
                count = ni.getSubElements().size();
            }
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // One extra group for the header. For example, 5 nutrients give 6 groups, and a null
        // recipe gives the header slot alone.
        return recipeModel != null ? recipeModel.getNutrients().size() + 1 : 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        NutritionHeaderView headerView;
        View view;
        NutrientInfo ni;
        String sv;

        // A new header is created on each call with the current servings, so after servingsChanged
        // it shows the updated count.
        if (groupPosition == HEADER_GROUP_INDEX) {
            // Display header
            headerView = new NutritionHeaderView(inflater.getContext());
            // The adapter registers itself as the header's listener, which is how servings changes
            // reach servingsChanged.
            headerView.setListener(this);
            headerView.setRecipe(recipeModel, servings);
            view = headerView;
        } else {
            view = inflater.inflate(R.layout.nutrition_list_group_item, null);
            ni = recipeModel.getNutrientInfo(groupPosition - 1);
            // A null nutrient leaves the inflated group row unfilled.
            if (ni != null) {
                TextView nutrientLabel = (TextView) view.findViewById(R.id.nut_list_macronutrient);
                nutrientLabel.setText(ni.getLabel());

                // Protein groups are green, carbs yellow, fat red, and every other group dark
                // grey.
                if (ni.isProteinGroup()) {
                    nutrientLabel.setTextColor(inflater.getContext().getResources().getColor(R.color.green));
                } else if (ni.isCarbsGroup()) {
                    nutrientLabel.setTextColor(inflater.getContext().getResources().getColor(R.color.yellow));
                } else if (ni.isFatGroup()) {
                    nutrientLabel.setTextColor(inflater.getContext().getResources().getColor(R.color.red));
                } else {
                    nutrientLabel.setTextColor(inflater.getContext().getResources().getColor(R.color.grey_dark));
                }

                // The arrow appears only when there are sub-elements to expand; otherwise all
                // compound drawables are cleared.
                if (ni.getSubElements() != null
                        && ni.getSubElements().size() != 0) {
                    if (isExpanded) {
                        nutrientLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
                    } else {
                        nutrientLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
                    }
                } else {
                    nutrientLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                // The same per-serving division as in the child rows.
                sv = DecimalUtil.getSignificantValue(ni.getTotal() / servings);

                TextView quantityLabel = (TextView) view.findViewById(R.id.nut_list_quantity);
                quantityLabel.setText(sv + ni.getUnit());

                TextView dailyValueLabel = (TextView) view.findViewById(R.id.nut_list_dv);

                if (ni.isHasRDI()) {
                    sv = DecimalUtil.getSignificantValue(ni.getDaily() / servings) + "%";
                    dailyValueLabel.setText(sv);
                } else {
                    dailyValueLabel.setText("");
                }
            }
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return 1;
    }

    @Override
    public int getGroupTypeCount() {
        return 1;
    }

	/**
	 * notifyDataSetChanged makes the list rebind its rows, so each value is recomputed with the
	 * new divisor.
	 */
	@Override
	public void servingsChanged(int servings) {
		this.servings = servings;
		notifyDataSetChanged();

	}
}
