/*
 * Shows one string-resource message inside the PopupDialog backdrop, with a close button and an OK
 * button, and reports which one was pressed through an optional OnClickListener. newInstance
 * stores the resource id in the arguments, getPreparedDialogView reads it back, and
 * onActivityCreated makes the dialog non-cancelable and centres it.
 */
package com.caldato.baseapp.dialogs;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldato.baseapp.R;

public class MessageDialog extends PopupDialog implements View.OnClickListener {
    public static final String ARG_MESSAGE = "ARG_MESSAGE";
    private OnClickListener mOnClickListener;

    /**
     * Use this factory: a MessageDialog built without it has no arguments, and
     * getPreparedDialogView fails when reading ARG_MESSAGE.
     */
    public static MessageDialog newInstance(@StringRes int messageResId) {
        MessageDialog fragment = new MessageDialog();

        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageResId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View getPreparedDialogView(LayoutInflater inflater) {
        View dlgView = inflater.inflate(R.layout.dialog_message, null);

        dlgView.findViewById(R.id.close_btn).setOnClickListener(this);
        dlgView.findViewById(R.id.btnOK).setOnClickListener(this);

        TextView messageView = (TextView) dlgView.findViewById(R.id.message_text);

        // setText(int) resolves the stored id as a string resource.
        messageView.setText(getArguments().getInt(ARG_MESSAGE));

        return dlgView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Non-cancelable means PopupDialog's backdrop tap and the back key do nothing; only the
        // two buttons close the dialog.
        setCancelable(false);
        setDialogPositionCenter();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:    //NegativeClick
                // Dismisses first, allowing state loss so a click after the activity has saved its
                // state does not throw, and then notifies the listener.
                dismissAllowingStateLoss();
                if (mOnClickListener != null) { mOnClickListener.onNegativeClick(); }
                break;
            case R.id.btnOK:    //PositiveClick
                dismissAllowingStateLoss();
                if (mOnClickListener != null) { mOnClickListener.onPositiveClick(); }
                break;
        }
    }

    /**
     * onNegativeClick is called for the close button and onPositiveClick for OK.
     */
    public interface OnClickListener {
        void onNegativeClick();
        void onPositiveClick();
    }
}
