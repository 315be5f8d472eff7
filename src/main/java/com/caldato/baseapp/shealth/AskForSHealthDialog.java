/*
 * Message dialog with an optional title. newInstance stores title and message in the fragment
 * arguments, and getPreparedDialogView reads them back into the dialog_message layout, routing
 * both buttons to the dialog's own click handling.
 */
package com.caldato.baseapp.shealth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.dialogs.MessageDialog;

/**
 * A not cancelable question about S Health: yes is the positive click, close is the negative one.
 */
public class AskForSHealthDialog extends MessageDialog {
    public static final String ARG_TITLE = "ARG_TITLE";

    /**
     * Using arguments rather than fields lets the text survive the fragment being re-created by
     * the system.
     */
    public static AskForSHealthDialog newInstance(String title, String message) {
        AskForSHealthDialog fragment = new AskForSHealthDialog();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View getPreparedDialogView(LayoutInflater inflater) {
        View dlgView = inflater.inflate(R.layout.dialog_message, null);

        dlgView.findViewById(R.id.close_btn).setOnClickListener(this);
        dlgView.findViewById(R.id.btnOK).setOnClickListener(this);

        // Without a title, the layout's own title text is left as it is.
        if (getArguments().getString(ARG_TITLE) != null) {
            ((TextView) dlgView.findViewById(R.id.message_title)).setText(getArguments().getString(ARG_TITLE));
        }
        ((TextView) dlgView.findViewById(R.id.message_text)).setText(getArguments().getString(ARG_MESSAGE));

        return dlgView;
    }
}
