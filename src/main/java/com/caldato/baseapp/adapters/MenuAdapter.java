/*
 * Feeds an ExpandableListView with a two-level menu: each top-level MenuItem is a group, and its
 * getSubItems list gives the children. Rows of both levels use the menu_item layout with the
 * item's title and left icon. A click on any row with an action runs that action. A group without
 * an action instead toggles its own expansion, and a right-hand arrow shows its state. Until
 * setMenuItems is called the list reports no groups. Ids come from each item's getPosition value.
 */
package com.caldato.baseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.utils.MenuItem;

import java.util.List;

public class MenuAdapter extends BaseExpandableListAdapter
{
	private List<MenuItem> _menuItems;
	private LayoutInflater _inflater;
	
	/**
	 * Items are not supplied here; setMenuItems must be called before any group appears.
	 */
	public MenuAdapter(Context context)
	{
		super();
		
		_inflater = LayoutInflater.from(context);
	}

	public List<MenuItem> getMenuItems()
	{
		return _menuItems;
	}

	/**
	 * Only swaps the list reference; the caller must notify the adapter for the list to redraw.
	 */
	public void setMenuItems(List<MenuItem> menuItems)
	{
		_menuItems = menuItems;
	}

	@Override
	public MenuItem getChild(int groupPosition, int childPosition)
	{
		// Expects a non-null sub-item list. getChildrenCount reports 0 children for a null list,
		// so the list has no child positions to ask for there.
		return getMenuItems().get(groupPosition).getSubItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Uses the item's own position value rather than the index; hasStableIds reports true on
		// the basis of these ids.
		return getChild(groupPosition, childPosition).getPosition();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent)
	{
		View view = convertView; 
		
		if (view == null) 
		{
			view = _inflater.inflate(R.layout.menu_item, null);
		}
		
		final MenuItem item = getChild(groupPosition, childPosition);

		TextView textView = (TextView) view.findViewById(R.id.menuTextView);
		textView.setText(item.getTitle());
		textView.setCompoundDrawablesWithIntrinsicBounds(item.getImageDrawable(), 0, 0, 0);
		// Items without an icon (drawable id 0) get a left padding copied from the right padding.
		// Items with an icon get zero left padding.
		textView.setPadding(item.getImageDrawable() == 0 ? textView.getPaddingRight() : 0, 
						textView.getPaddingTop(), 
						textView.getPaddingRight(), 
						textView.getPaddingBottom());
		
		// A new listener is set on every bind because a recycled row may have shown a different
		// item before.
		view.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if (item.getOnMenuItemSelected() != null)
				{
					item.getOnMenuItemSelected().performAction();
				}
			}
		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return getMenuItems().get(groupPosition).getSubItems() == null ? 
				0 : getMenuItems().get(groupPosition).getSubItems().size();
	}

	@Override
	public MenuItem getGroup(int groupPosition)
	{
		return getMenuItems().get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return getMenuItems() == null ? 0 : getMenuItems().size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return getGroup(groupPosition).getPosition();
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent)
	{
		View view = convertView; 
		
		if (view == null) 
		{
			view = _inflater.inflate(R.layout.menu_item, null);
		}
		
		final MenuItem item = getGroup(groupPosition);
		
		// Groups with a null or empty sub-item list get no arrow. Others get a down arrow when
		// expanded and a right arrow when collapsed.
		int drawableId = 0;
		if (item.getSubItems() != null && item.getSubItems().size() != 0)
		{
			drawableId = isExpanded ? R.drawable.arrow_down : R.drawable.arrow_right;
		}
		
		TextView textView = (TextView) view.findViewById(R.id.menuTextView);
		textView.setText(item.getTitle());
		textView.setCompoundDrawablesWithIntrinsicBounds(item.getImageDrawable(), 0, drawableId, 0);
		textView.setPadding(item.getImageDrawable() == 0 ? textView.getPaddingRight() : 0, 
						textView.getPaddingTop(), 
						textView.getPaddingRight(), 
						textView.getPaddingBottom());
		
		// The row consumes the click, so a group with an action never expands. Only action-less
		// groups are toggled, by casting parent to ExpandableListView.
		view.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if (item.getOnMenuItemSelected() != null)
				{
					item.getOnMenuItemSelected().performAction();
				}
				else if (isExpanded)
				{
					((ExpandableListView) parent).collapseGroup(groupPosition);
				}
				else
				{
					((ExpandableListView) parent).expandGroup(groupPosition);
				}
			}
		});
		return view;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	/**
	 * Children are not selectable through the list; their clicks reach the item only through the
	 * row listener set in getChildView.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}
	
	@Override
	public int getGroupType(int groupPosition) 
	{ 
		return 1; 
	}
	 
	@Override
	public int getGroupTypeCount() 
	{ 
		return 1; 
	}
}
