/*
 * Stand-in for Pinterest's PinIt SDK button (com.pinterest.pinit.PinItButton; no registry serves it).
 * A click (the app calls performClick()) opens Pinterest's pin-create page
 * https://www.pinterest.com/pin/create/button/?url=..&media=..&description=.. with an ACTION_VIEW intent.
 */
package com.pinterest.pinit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

public class PinItButton extends ImageView {

    private String mDescription;
    private String mImageUrl;
    private String mUrl;

    // The partner id only names the app to Pinterest; the pin-create page needs none.
    public static void setPartnerId(String partnerId) {
    }

    public PinItButton(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.pinterest.com/pin/create/button/").buildUpon()
                        .appendQueryParameter("url", mUrl)
                        .appendQueryParameter("media", mImageUrl)
                        .appendQueryParameter("description", mDescription)
                        .build();
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
