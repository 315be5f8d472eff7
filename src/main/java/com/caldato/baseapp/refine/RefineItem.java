package com.caldato.baseapp.refine;

import android.content.Context;

/**
 * A search filter sent to the server as "&key=value"
 */
public abstract class RefineItem {

    public abstract String getKey();

    public abstract String getValue();

    public abstract String getDisplayName(Context context);

    public abstract boolean isSelected();
}
