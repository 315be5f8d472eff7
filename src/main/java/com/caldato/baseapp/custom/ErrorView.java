/*
 * A no-results panel that inflates its layout, wires two tappable lines and fills them in when
 * loadErrorMessage is called. The suggestion line shows a fixed prefix followed by a suggestion
 * from the caller, and the fixed freshly-picked line highlights its own keyword. Taps on both
 * lines go through one listener callback, which receives either the stored suggestion or the
 * freshly-picked string. The clear-filters line is only shown or hidden here and gets no tap
 * handling in this class.
 */
package com.caldato.baseapp.custom;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.utils.FontUtil;

public class ErrorView extends RelativeLayout {

    /**
     * Optional: taps are ignored while it is null.
     */
    private ErrorViewListener _errorViewListener;
    private TextView _suggestionText;
    private TextView _freshPicksTextView;
    /**
     * Written by loadErrorMessage and read at tap time, so a tap before the first load passes
     * null.
     */
    private String _suggestionString;
    private TextView _clearFilterText;
    
    public ErrorView(Context context) {
        super(context);
        init();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout is inflated without a parent and then added as a child, so the findViewById
        // lookups below search this view's own subtree.
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.error_view, null);
        addView(rl);

        TextView errorNoResults = (TextView) findViewById(R.id.error_no_results);
        errorNoResults.setTypeface(FontUtil.getGeorgia());

        _suggestionText = (TextView) findViewById(R.id.error_suggestion_text);

        _suggestionText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_errorViewListener != null) {
                    // Passes the value from the most recent loadErrorMessage call, read when the
                    // tap happens.
                    _errorViewListener.onSuggestionClicked(_suggestionString);
                }
            }
        });

        
        _freshPicksTextView = (TextView) findViewById(R.id.error_select_freshly_picked_text);
        _freshPicksTextView.setVisibility(View.VISIBLE);

        _freshPicksTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_errorViewListener != null) {
                    // Sends the freshly-picked resource string as if it were a suggestion, so one
                    // callback serves both lines.
                    _errorViewListener.onSuggestionClicked(getContext().getResources().getString(
                            R.string.freshly_picked));
                }
            }
        });
        
        _clearFilterText = (TextView) findViewById(R.id.error_clear_filters_text);
    }

    public void loadErrorMessage(boolean isClearFiltersVisible, String suggestionText) {

        _suggestionString = suggestionText;

        // A null or empty suggestion hides the whole line instead of showing the prefix on its
        // own.
        if (suggestionText != null && suggestionText.length() > 0) {
            String firstPart = getContext().getResources().getString(R.string.try_suggestion);
            SpannableString text = new SpannableString(firstPart + " " + suggestionText);

            // Example: a three-character prefix with suggestion "pasta" gives a nine-character
            // text. Characters 0 to 3 take the plain error style, and 3 to 9, which includes the
            // space, take the suggestion style.
            text.setSpan(new TextAppearanceSpan(getContext(), R.style.error_font), 0, firstPart
                    .length(), 0);

            text.setSpan(new TextAppearanceSpan(getContext(), R.style.error_suggestion_font),
                    firstPart.length(), text.length(), 0);

            _suggestionText.setText(text);
            _suggestionText.setVisibility(View.VISIBLE);
        } else {
            _suggestionText.setVisibility(View.GONE);
        }

        if (isClearFiltersVisible) {
            _clearFilterText.setVisibility(View.VISIBLE);
        } else {
            _clearFilterText.setVisibility(View.GONE);
        }

        String freshlyPicked = getContext().getResources().getString(R.string.freshly_picked);
        String fullString = getContext().getResources().getString(R.string.error_select_freshly_picked);

        // Finds the keyword inside the full sentence so that only that substring gets the
        // suggestion style. The whole sentence first receives the base style, and this second span
        // overlays it.
        int index = fullString.indexOf(freshlyPicked);
        SpannableString text = new SpannableString(fullString);

        text.setSpan(new TextAppearanceSpan(getContext(), R.style.error_font), 0, text.length(), 0);
        text.setSpan(new TextAppearanceSpan(getContext(), R.style.error_suggestion_font), index,
                index + freshlyPicked.length(), 0);

        _freshPicksTextView.setText(text);
    }
    
    public void setErrorViewListener(ErrorViewListener errorViewListener) {
        _errorViewListener = errorViewListener;
    }

    public interface ErrorViewListener {
        void onSuggestionClicked(String suggestionText);
    }
}
