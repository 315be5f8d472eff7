/*
 * Lets the signed-in user submit a new email address. The field is prefilled from the profile held
 * by AppContext, and either the field's accept action or the save button passes its text to
 * changeEmail. A well-formed address becomes a ChangeEmailRequest carrying the session token, with
 * this dialog as its listener, so the callbacks below switch between the loader and the main
 * layout. On success the input plate gives way to a confirmation plate and dismissAfter is called
 * with 2000. A malformed address sends nothing and only restyles the field.
 */
package com.caldato.baseapp.dialogs.profileDialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.R;
import com.caldato.baseapp.custom.CancelableEditText;
import com.caldato.baseapp.dialogs.ErrorDialog;
import com.caldato.baseapp.dialogs.NoConnectionDialog;
import com.caldato.baseapp.dialogs.RequestDialog;
import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.HTTPServiceProxyListener;
import com.caldato.baseapp.http.impl.AccountManagement.ChangeEmailRequest;
import com.caldato.baseapp.http.model.ErrorResponse;
import com.caldato.baseapp.utils.FontUtil;

public class ChangeEmailDialog extends RequestDialog implements HTTPServiceProxyListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout is inflated without a parent and installed with setContentView at the end, so
        // every view lookup in this method goes through menu.
        LinearLayout menu = (LinearLayout)
                View.inflate(getActivity(), R.layout.change_email_dialog, null);

        ((TextView) menu.findViewById(R.id.tvTitle)).setTypeface(FontUtil.getGeorgia());
        ((TextView) menu.findViewById(R.id.tvTitle)).setTypeface(FontUtil.getGeorgia());
        ((TextView) menu.findViewById(R.id.tvChangeEmailNotice)).setTypeface(FontUtil.getGeorgia());
        ((TextView) menu.findViewById(R.id.tvInstructionSent)).setTypeface(FontUtil.getGeorgia());
        TextView tvEmail = (TextView) menu.findViewById(R.id.tvEmailSentTo);
        tvEmail.setTypeface(FontUtil.getGeorgiai());

        final CancelableEditText etEmail = (CancelableEditText) menu.findViewById(R.id.etEmail);
        // The profile email is set before the watcher is attached, so prefilling does not run the
        // style reset below.
        etEmail.setText(AppContext.getInstance().getProfile().getEmail());
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit restores the normal background, grey hint and default hint text,
                // undoing the error look that changeEmail applies to an invalid address.
                etEmail.setBackgroundResource(R.drawable.input);
                etEmail.setHintTextColor(getResources().getColor(R.color.grey_light));
                etEmail.setHint(R.string.forgot_password_hint);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Accepting in the field submits the same way as the save button, canceling editing closes
        // the whole dialog, and starting to edit restores the normal style just as the watcher
        // does.
        etEmail.setListener(new CancelableEditText.CancelableEditTextListener() {

            @Override
            public void onCancelableEditTextAccepted() {
                changeEmail(etEmail.getText().toString());
            }

            @Override
            public void onCancelableEditTextEditingCanceled() {
                dismiss();
            }

            @Override
            public void onCancelableEditTextEditingStarted() {
                etEmail.setBackgroundResource(R.drawable.input);
                etEmail.setHintTextColor(getResources().getColor(R.color.grey_light));
                etEmail.setHint(R.string.forgot_password_hint);
            }

        });

        Button btnSave = (Button) menu.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEmail(etEmail.getText().toString());
            }
        });

        Button btnCancel = (Button) menu.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(menu);
    }

    private void changeEmail(String email) {

        // Patterns.EMAIL_ADDRESS decides validity; for example, input without an @ falls to the
        // else branch and sends nothing. The target address is written into the confirmation text
        // before the request starts, so onResponse only has to reveal the plate that holds it.
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            ((TextView) getView().findViewById(R.id.tvEmailSentTo)).setText(email);

            ChangeEmailRequest changeEmailRequest = new ChangeEmailRequest(email,
                    AppContext.getInstance().getToken());
            changeEmailRequest.setTaskListener(this);
            performRequest(changeEmailRequest);
        } else {

            CancelableEditText etEmail = (CancelableEditText) getView().findViewById(R.id.etEmail);
            // The field is cleared before the error style is applied because setText fires the
            // text watcher, which resets the style. In the reverse order the error background and
            // the try_again hint would be overwritten at once. With the text empty, the hint is
            // what the user sees.
            etEmail.setText("");
            etEmail.setBackgroundResource(R.drawable.input_error);
            etEmail.setHintTextColor(getResources().getColor(R.color.orange));
            etEmail.setHint(R.string.try_again);
        }
    }

    @Override
    public void onStartService(HTTPServiceProxy sender, boolean firstStart) {
        showLoader();
    }

    @Override
    public void onInProgress(HTTPServiceProxy sender) {
        showLoader();
    }

    @Override
    public void onResponse(HTTPServiceProxy sender, Object response) {
        // On success the input plate is hidden, not removed, and the confirmation plate with the
        // address set in changeEmail is shown before dismissAfter is given 2000.
        showMainLayout();
        getView().findViewById(R.id.email_plate).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.text_plate).setVisibility(View.VISIBLE);
        dismissAfter(2000);
    }

    @Override
    public void onSystemError(HTTPServiceProxy sender, Exception ex) {
        // Unlike onError, this opens the no-connection dialog on top of this one, which stays open
        // with its main layout shown again.
        showMainLayout();
        NoConnectionDialog dialog = new NoConnectionDialog();
        dialog.show(getFragmentManager(), "noConnectionDialog");
    }

    @Override
    public void onError(HTTPServiceProxy sender, Object error) {
        showMainLayout();
        // The message is taken from a String or an ErrorResponse. Any other error object,
        // including null, leaves text null, and the error dialog is still shown.
        String text = null;
        if (error instanceof String) {
            text = (String) error;
        } else if (error instanceof ErrorResponse) {
            ErrorResponse errorResponse = (ErrorResponse) error;
            text = errorResponse.getMessage();
        }
        ErrorDialog dialog = ErrorDialog.newInstance(null, text);
        dialog.show(getFragmentManager(), "errorDialog");
    }

}
