/*
 * Builds a flat list of section titles, blank cells and checkbox refine items, and renders titles
 * and checkboxes from it. setFilters must run before anything is shown: it merges both input
 * lists, sorts them by sort order, splits them again by UI group, and lays them out in one of two
 * cell orders chosen by an integer resource. getView renders String cells as titles and refine
 * items as checkboxes. Toggling a checkbox writes the new state into the item and notifies the
 * optional listener.
 */
package com.caldato.baseapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.refine.CheckBoxRefineItem;
import com.caldato.baseapp.refine.CheckBoxRefines;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RefineAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private RefineSelectedListener _listener;

    public void setListener(RefineSelectedListener _listener) {
        this._listener = _listener;
    }

    public interface RefineSelectedListener {
        void refineSelected(CheckBoxRefineItem model);
    }

    public RefineAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    List<CheckBoxRefineItem> _diet;
    List<CheckBoxRefineItem> _restrictions;

    /**
     * Holds mixed cells: String entries are titles or blank fillers, and every other entry is a
     * CheckBoxRefineItem; getView tells them apart by type.
     */
    List<Object> _items;

    public void setFilters(List<CheckBoxRefineItem> diet, List<CheckBoxRefineItem> restrictions) {
        _diet = diet;
        _restrictions = restrictions;
        _items = new ArrayList<>();
        List<CheckBoxRefineItem> items = new ArrayList<>();
        items.addAll(diet);
        items.addAll(restrictions);
        // Collections.sort is stable, so items with equal sort order keep their merged order, with
        // diet entries ahead of restriction entries.
        Collections.sort(items, new Comparator<CheckBoxRefineItem>() {
            @Override
            public int compare(CheckBoxRefineItem lhs, CheckBoxRefineItem rhs) {
                int n1 = lhs.getSortOrder();
                int n2 = rhs.getSortOrder();
                return (n1 > n2) ? 1 : ((n1 < n2) ? -1 : 0);
            }
        });

        List<CheckBoxRefineItem> dietArray = new ArrayList<>();
        List<CheckBoxRefineItem> restrictionsArray = new ArrayList<>();
        // Items are regrouped by their own UI group, not by which argument they arrived in, so
        // anything outside the DIET group lands in the restrictions section.
        for (CheckBoxRefineItem checkBoxRefineItem : items) {
            if (checkBoxRefineItem.getUIGroup() == CheckBoxRefines.RefineUIGroup.DIET) {
                dietArray.add(checkBoxRefineItem);
            } else {
                restrictionsArray.add(checkBoxRefineItem);
            }
        }

        // When the resource is 5, cells are emitted four at a time: two diet cells, then two
        // restriction cells, starting with a title row padded with blanks.
        if (inflater.getContext().getResources().getInteger(R.integer.refine_column_count) == 5) {
            _items.add(inflater.getContext().getResources().getString(R.string.diet_btn_txt));
            _items.add("");
            _items.add(inflater.getContext().getResources().getString(R.string.allergies_btn_txt));
            _items.add("");

            int dietPos = 0;
            int restrictionsPos = 0;

            // each group is split into two columns; rows = items in the first column
            int dietRows = (int) Math.round(dietArray.size() / 2.0);
            int restrictionsRows = (int) Math.round(restrictionsArray.size() / 2.0);

            // The loop runs until the longer group is used up; a group that has run out adds two
            // blanks per row, so every row still has four cells.
            while (dietPos < dietRows || restrictionsPos < restrictionsRows) {
                if (dietPos < dietRows) {
                    _items.add(dietArray.get(dietPos));
                    // The second column starts at index dietRows. With 5 diet items, 2.5 rounds up
                    // to 3, giving the pairs (0,3), (1,4) and (2, blank), so each column fills top
                    // to bottom.
                    if (dietPos + dietRows < dietArray.size()) {
                        _items.add(dietArray.get(dietPos + dietRows));
                    } else {
                        _items.add("");
                    }
                    dietPos++;
                } else {
                    _items.add("");
                    _items.add("");
                }


                if (restrictionsPos < restrictionsRows) {
                    _items.add(restrictionsArray.get(restrictionsPos));
                    if (restrictionsPos + restrictionsRows < restrictionsArray.size()) {
                        _items.add(restrictionsArray.get(restrictionsPos + restrictionsRows));
                    } else {
                        _items.add("");
                    }
                    restrictionsPos++;
                } else {
                    _items.add("");
                    _items.add("");
                }
            }
        } else {
            // Otherwise each section is a title and a blank followed by its items in sorted order,
            // with no interleaving of the two groups.
            _items.add(inflater.getContext().getResources().getString(R.string.diet_btn_txt));
            _items.add("");
            _items.addAll(dietArray);
            // Pads to an even count so the allergies title starts a new pair; for example, 2
            // header cells plus 3 diet items make 5, and one blank makes it 6.
            if (_items.size() % 2 != 0)
                _items.add("");

            _items.add(inflater.getContext().getResources().getString(R.string.allergies_btn_txt));
            _items.add("");
            _items.addAll(restrictionsArray);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setFilters has run there are no cells, so the list shows nothing.
        return _items == null ? 0 : _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View vi;

        // A new view is inflated on every call, so convertView is not reused and each checkbox
        // gets a fresh listener bound to the current item.
        final Object o = getItem(position);
        if (o instanceof String) {
            vi = inflater.inflate(R.layout.refine_group_item, null);
            final TextView title = (TextView) vi.findViewById(R.id.refine_group_title);
            title.setText((String) o);
        } else {
            vi = inflater.inflate(R.layout.refine_list_item, null);
            final CheckBox checkBox = (CheckBox) vi.findViewById(R.id.item_check);
            final CheckBoxRefineItem refineItem = (CheckBoxRefineItem) o;

            if (refineItem.isSelected()) {
                checkBox.setTypeface(null, Typeface.BOLD);
            } else {
                checkBox.setTypeface(null, Typeface.NORMAL);
            }
            // The checked state is restored before the listener is attached, so restoring it here
            // does not fire refineSelected.
            checkBox.setChecked(refineItem.isSelected());
            checkBox.setText(refineItem.getDisplayName(checkBox.getContext()));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setTypeface(null, Typeface.BOLD);
                    } else {
                        buttonView.setTypeface(null, Typeface.NORMAL);
                    }
                    // The item holds the selection, so the state survives rebuilding the row; the
                    // listener receives the item after it has been updated.
                    refineItem.setSelected(isChecked);
                    if (_listener != null)
                        _listener.refineSelected(refineItem);
                }
            });
        }
        return vi;
    }
}
