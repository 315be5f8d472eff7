/*
 * Lets the user request a password reset. An address typed into the edit field is checked against
 * the platform email pattern and, if it matches, sent as a ResetPasswordRequest whose callbacks
 * come back to this dialog. The submit button and the field's accept action share resetPassword,
 * and the field's cancel action dismisses the dialog. On success the input panel is swapped for a
 * confirmation panel and the dialog dismisses itself after a delay. Failures bring back the main
 * layout and stack a NoConnectionDialog or an ErrorDialog on top.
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

import com.caldato.baseapp.R;
import com.caldato.baseapp.custom.CancelableEditText;
import com.caldato.baseapp.dialogs.ErrorDialog;
import com.caldato.baseapp.dialogs.NoConnectionDialog;
import com.caldato.baseapp.dialogs.RequestDialog;
import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.HTTPServiceProxyListener;
import com.caldato.baseapp.http.impl.AccountManagement.ResetPasswordRequest;
import com.caldato.baseapp.http.model.ErrorResponse;
import com.caldato.baseapp.utils.FontUtil;

public class ForgotPasswordDialog extends RequestDialog implements HTTPServiceProxyListener {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final LinearLayout layout = (LinearLayout) View.inflate(getActivity(), R.layout.forgot_password_dialog, null);
        ((TextView) layout.findViewById(R.id.tvTitle)).setTypeface(FontUtil.getGeorgia());
        ((TextView) layout.findViewById(R.id.tvInstructionSent)).setTypeface(FontUtil.getGeorgia());
        ((TextView) layout.findViewById(R.id.tvInstructionsWillBeSent)).setTypeface(FontUtil.getGeorgia());

        final TextView tvEmail = (TextView) layout.findViewById(R.id.tvEmailSentTo);
        tvEmail.setTypeface(FontUtil.getGeorgiai());

        final CancelableEditText etEmail = (CancelableEditText) layout.findViewById(R.id.etEmail);
        // Each change to the text restores the normal input look, so the error style set by
        // resetPassword disappears once the user types again.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etEmail.setBackgroundResource(R.drawable.input);
                etEmail.setHintTextColor(getResources().getColor(R.color.grey_light));
                etEmail.setHint(R.string.forgot_password_hint);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Beginning an edit resets the field the same way. This covers the case where the field is
        // already empty after an error, so no text change occurs.
        etEmail.setListener(new CancelableEditText.CancelableEditTextListener() {
            @Override
            public void onCancelableEditTextEditingStarted() {
                etEmail.setBackgroundResource(R.drawable.input);
                etEmail.setHintTextColor(getResources().getColor(R.color.grey_light));
                etEmail.setHint(R.string.forgot_password_hint);
            }

            @Override
            public void onCancelableEditTextAccepted() {
                resetPassword(etEmail.getText().toString());
            }

            @Override
            public void onCancelableEditTextEditingCanceled() {
                ForgotPasswordDialog.this.dismiss();
            }
        });

        Button btnSubmit = (Button)layout.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword(etEmail.getText().toString());
            }
        });

        setContentView(layout);
    }

    private void resetPassword(String email) {
        // Example: abc fails the pattern, so no request is sent and the user sees the orange
        // try-again hint instead.
        if(Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(email);
            resetPasswordRequest.setTaskListener(this);
            performRequest(resetPasswordRequest);
        } else {
            final CancelableEditText etEmail = ((CancelableEditText) getView().findViewById(R.id.etEmail));
            // Clearing comes first because setText triggers the TextWatcher, which would undo the
            // error background and hint if they were set before it.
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
        showMainLayout();
        // INVISIBLE rather than GONE keeps the email panel's space in the layout while the
        // confirmation panel is shown. dismissAfter then closes the dialog after the 2000L delay
        // with no user action.
        getView().findViewById(R.id.email_plate).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.text_plate).setVisibility(View.VISIBLE);
        dismissAfter(2000L);
    }

    @Override
    public void onSystemError(HTTPServiceProxy sender, Exception ex) {
        showMainLayout();
        final NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
        noConnectionDialog.show(getFragmentManager(), "noConnectionDialog");
    }

    @Override
    public void onError(HTTPServiceProxy sender, Object error) {
        showMainLayout();
        // message is null for error types other than String and ErrorResponse, and ErrorDialog
        // receives that null along with null as its first argument.
        String message = null;
        if(error instanceof String) {
            message = (String)error;
        } else if(error instanceof ErrorResponse) {
            message = ((ErrorResponse)error).getMessage();
        }
        final ErrorDialog errorDialog = ErrorDialog.newInstance(null, message);
        errorDialog.show(getFragmentManager(), "errorDialog");

    }
}
