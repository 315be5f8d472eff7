/*
 * A popup panel that inflates a single text view, gives it the typeface from FontUtil.getGeorgia,
 * and shows text from the caller parsed as HTML.
 */
package com.caldato.baseapp.custom;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.utils.FontUtil;

public class ProfileInfoPopupView extends RelativeLayout {
    
    private TextView mTvProfileInfo;

    public ProfileInfoPopupView(Context context) {
        super(context);
        init();
    }

    public ProfileInfoPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileInfoPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.profile_info_popup, null));
        mTvProfileInfo = ((TextView) findViewById(R.id.tvProfileInfo));
        mTvProfileInfo.setTypeface(FontUtil.getGeorgia());
    }

    public void setText(String text) {
        // Html.fromHtml interprets tags, so markup renders as styling and plain line breaks
        // collapse the way they do in HTML.
        mTvProfileInfo.setText(Html.fromHtml(text));
    }

}
