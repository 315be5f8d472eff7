/*
 * Base for dialogs drawn as a full-window tinted backdrop with a subclass-built view centred
 * inside it. onCreate picks the backdrop color, and onCreateView strips the window chrome and
 * wraps the view from getPreparedDialogView in a RelativeLayout root. Subclasses may then move
 * that content with setDialogPosition or setDialogPositionCenter. Taps that reach the backdrop
 * dismiss the dialog while it is cancelable, and every dismiss notifies the optional listener.
 */
package com.caldato.baseapp.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.caldato.baseapp.R;

public abstract class PopupDialog extends DialogFragment {
    /**
     * Optional int color argument; when it is absent, the dialog_background color resource is
     * used.
     */
    public static final String ARG_BACKGROUND_COLOR = "ARG_BACKGROUND_COLOR";

    private int                 _backgroundColor;
    private RelativeLayout      _rootView;
    /**
     * Uses PopupWindow's listener type only for its no-argument onDismiss callback.
     */
    private PopupWindow.OnDismissListener   _listener;

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        _listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt's default covers arguments that lack the key; the else branch covers a dialog
            // with no arguments at all.
            _backgroundColor = getArguments().getInt(ARG_BACKGROUND_COLOR, getResources().getColor(R.color.dialog_background));
        } else {
            _backgroundColor = getResources().getColor(R.color.dialog_background);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to come before the content view is set, which DialogFragment does
        // after onCreateView, so this setup must run here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FILL and a transparent window background let the root's own color act as the backdrop,
        // with no extra dimming.
        getDialog().getWindow().setGravity(Gravity.FILL);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation);

        RelativeLayout rootView = new RelativeLayout(getActivity());
        rootView.setBackgroundColor(_backgroundColor);
        rootView.setGravity(Gravity.CENTER);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Minimum sizes far beyond any screen make the root stretch across the whole window even
        // if the window would otherwise wrap its content.
        rootView.setMinimumWidth(10000);
        rootView.setMinimumHeight(10000);
        rootView.addView(getPreparedDialogView(inflater));

        // Clicking the backdrop closes the dialog only while isCancelable() is true; MessageDialog
        // turns that off.
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCancelable()) {
                    dismiss();
                }
            }
        });

        // Kept for the positioning helpers, which therefore work only after onCreateView, for
        // example from onActivityCreated.
        _rootView = rootView;

        return rootView;
    }

    protected void setDialogPosition(int x, int y) {
        // Content is top-aligned and centred horizontally, offset through padding by x from the
        // left and y from the top.
        _rootView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        _rootView.setPadding(x, y, 0, 0);
    }

    protected void setDialogPositionCenter() {
        _rootView.setGravity(Gravity.CENTER);
        _rootView.setPadding(0,0,0,0);
    }

    protected abstract View getPreparedDialogView(LayoutInflater inflater);


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs before the framework's own dismissal handling.
        if (_listener != null) {
            _listener.onDismiss();
        }

        super.onDismiss(dialog);
    }
}
