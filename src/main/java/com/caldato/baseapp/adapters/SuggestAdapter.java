/*
 * Shows a list of past or suggested searches and reports row clicks to an optional listener.
 * setAndNotify replaces the list and the mode together. In HISTORY mode one extra row, a
 * clear-history entry, follows the searches.
 */
package com.caldato.baseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.sqlite.model.SearchModel;

import java.util.List;

public class SuggestAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater _inflater;
    private List<SearchModel> _searches;
    private onSuggestSelectedListener _listener;
    private SuggestionMode _mode = SuggestionMode.HISTORY;

    public void setOnSuggestSelectedListener(onSuggestSelectedListener listener) {
        _listener = listener;
    }

    public interface onSuggestSelectedListener {
        void onSuggestSelected(SearchModel search);
    }

    public SuggestAdapter(Context context) {
        _inflater = LayoutInflater.from(context);
    }

    public void setAndNotify(List<SearchModel> data, SuggestionMode mode) {
        _searches = data;
        _mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives no rows at all, so the clear-history row appears only when
        // there is at least one search.
        if (_searches != null && _searches.size() != 0) {

            if (_mode.equals(SuggestionMode.HISTORY))
                return _searches.size() + 1;
            else
                return _searches.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        // Positions past the list, such as the clear-history row at index size, yield null.
        return _searches.size() > i ? _searches.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final SearchModel search = (SearchModel) getItem(i);
        // The click listener on this row passes that null item, which is how a click on
        // clear-history reaches onSuggestSelected.
        if (_mode.equals(SuggestionMode.HISTORY) && i == _searches.size()) {
            view = _inflater.inflate(R.layout.clear_history_list_item, null);
        } else {
            view = _inflater.inflate(R.layout.history_list_item, null);
            TextView txtSearch = (TextView) view.findViewById(R.id.historyItem);
            txtSearch.setText(search.getSearch());
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null)
                    _listener.onSuggestSelected(search);
            }
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        // The filter hands back the current list unchanged and publishResults does nothing, so
        // filtering never alters the rows; only setAndNotify changes them. The reported count
        // includes the clear-history row in HISTORY mode.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                filterResults.count = getCount();
                filterResults.values = _searches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            }
        };
    }

    public enum SuggestionMode {
        SUGGESTION,
        HISTORY
    }
}
