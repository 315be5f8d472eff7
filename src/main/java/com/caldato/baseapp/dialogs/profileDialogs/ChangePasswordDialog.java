/*
 * Changes the signed-in user's password and then signs in again with the new one. The submit
 * button marks empty fields, focuses the first empty one, and calls changePassword only when all
 * three are filled. A matching confirmation starts a ChangePasswordRequest with the session token.
 * Both that request and the follow-up SignInViaCredentialsRequest report to this dialog, so
 * onResponse tells them apart by sender type, and mPassword carries the new password from
 * changePassword to the second request. The sign-in result goes to AppContext.userDidLoggedIn
 * before the success text is shown.
 */
package com.caldato.baseapp.dialogs.profileDialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.R;
import com.caldato.baseapp.dialogs.ErrorDialog;
import com.caldato.baseapp.dialogs.NoConnectionDialog;
import com.caldato.baseapp.dialogs.RequestDialog;
import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.HTTPServiceProxyListener;
import com.caldato.baseapp.http.impl.AccountManagement.ChangePasswordRequest;
import com.caldato.baseapp.http.impl.AccountManagement.SignInRequests.SignInViaCredentialsRequest;
import com.caldato.baseapp.http.model.ErrorResponse;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.FontUtil;

/**
 * The focus listener is shared by all three password fields, so onFocusChange restyles a field
 * whenever it gains or loses focus.
 */
public class ChangePasswordDialog extends RequestDialog implements HTTPServiceProxyListener,
        View.OnFocusChangeListener {

    private String mPassword;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayout menu = (LinearLayout)
                View.inflate(getActivity(), R.layout.change_password_dialog, null);

        ((TextView) menu.findViewById(R.id.tvTitle)).setTypeface(FontUtil.getGeorgia());
        ((TextView) menu.findViewById(R.id.tvPasswordChanged)).setTypeface(FontUtil.getGeorgia());

        final EditText etCurrentPassword = (EditText) menu.findViewById(R.id.etCurrentPassword);
        etCurrentPassword.setOnFocusChangeListener(this);
        etCurrentPassword.setTypeface(Typeface.DEFAULT);

        final EditText etNewPassword = (EditText) menu.findViewById(R.id.etNewPassword);
        etNewPassword.setOnFocusChangeListener(this);
        etNewPassword.setTypeface(Typeface.DEFAULT);

        final EditText etConfirmNewPassword =
                (EditText) menu.findViewById(R.id.etConfirmNewPassword);
        etConfirmNewPassword.setOnFocusChangeListener(this);
        etConfirmNewPassword.setTypeface(Typeface.DEFAULT);

        Button btnSubmit = (Button) menu.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are restyled first so that every empty, unfocused one is marked
                // at once. Focus then goes to the first empty field, in the order current, new,
                // confirm. For example, with only the current password filled and no field
                // focused, new and confirm get the error style and focus moves to new, which
                // onFocusChange then returns to the normal style.
                updateEditTextState(etCurrentPassword);
                updateEditTextState(etNewPassword);
                updateEditTextState(etConfirmNewPassword);
                if (etCurrentPassword.getText().length() == 0) {
                    etCurrentPassword.requestFocus();
                    AppUtils.showKeyboard(etCurrentPassword);
                } else if (etNewPassword.getText().length() == 0) {
                    etNewPassword.requestFocus();
                    AppUtils.showKeyboard(etNewPassword);
                } else if (etConfirmNewPassword.getText().length() == 0) {
                    etConfirmNewPassword.requestFocus();
                    AppUtils.showKeyboard(etConfirmNewPassword);
                } else {
                    changePassword(etCurrentPassword.getText().toString(),
                            etNewPassword.getText().toString(),
                            etConfirmNewPassword.getText().toString());
                }
            }
        });
        setContentView(menu);
    }

    private void changePassword(String oldPassword, String newPassword, String confirmedNewPassword) {
        // The comparison is exact and case-sensitive. On mismatch no request is sent, the error
        // dialog shows password_mismatch, and the fields keep their text.
        if (newPassword.equals(confirmedNewPassword)) {
            // kept for the sign-in request that follows the password change
            mPassword = newPassword;
            ChangePasswordRequest changePasswordRequest =
                    new ChangePasswordRequest(oldPassword, newPassword,
                            AppContext.getInstance().getToken());
            changePasswordRequest.setTaskListener(this);
            performRequest(changePasswordRequest);
        } else {
            ErrorDialog dialog =
                    ErrorDialog.newInstance(null,
                            getResources().getString(R.string.password_mismatch));
            dialog.show(getFragmentManager(), "errorDialog");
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

        // The first success comes from the password change and its response is not read. It
        // triggers a sign-in with the profile email and the new password, and the second response,
        // from that sign-in, reaches the else branch.
        if (sender instanceof ChangePasswordRequest) {

            SignInViaCredentialsRequest signInRequest =
                    new SignInViaCredentialsRequest(AppContext.getInstance().getProfile().getEmail(),
                            mPassword);
            signInRequest.setTaskListener(this);
            performRequest(signInRequest);

        } else {
            if (response != null) {
                // The sign-in response is read as an Object array holding a String token, a Long
                // expiration and a Boolean reactivated flag, in that order; any other shape throws
                // a ClassCastException here.
                String token = (String) ((Object[]) response)[0];
                long expirationDate = (Long) ((Object[]) response)[1];
                boolean reactivated = (Boolean) ((Object[]) response)[2];

                AppContext.getInstance().userDidLoggedIn(token, expirationDate, reactivated);

                showMainLayout();
                getView().findViewById(R.id.tvPasswordChanged).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.work_plate).setVisibility(View.INVISIBLE);
                dismissAfter(2000);
            } else {
                // A null sign-in response is handled as an error with no message, so onError
                // restores the main layout and shows an error dialog with null text.
                onError(sender, null);
            }
        }
    }

    @Override
    public void onSystemError(HTTPServiceProxy sender, Exception ex) {
        showMainLayout();
        NoConnectionDialog dialog = new NoConnectionDialog();
        dialog.show(getFragmentManager(), "noConnectionDialog");
    }

    @Override
    public void onError(HTTPServiceProxy sender, Object error) {
        showMainLayout();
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

    /**
     * A field counts as fine when it has text or focus; only an empty, unfocused field gets the
     * error background and orange hint. For example, leaving an empty field turns it orange, and
     * tapping back into it turns it grey again.
     */
    private void updateEditTextState(EditText editText) {
        if (editText.getText().length() > 0 || editText.hasFocus()) {
            editText.setBackgroundResource(R.drawable.input);
            editText.setHintTextColor(getResources().getColor(R.color.grey_light));
        } else {
            editText.setBackgroundResource(R.drawable.input_error);
            editText.setHintTextColor(getResources().getColor(R.color.orange));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The instanceof check keeps the cast from failing on a view of another type, although
        // only the three password fields register this listener here.
        if (v instanceof EditText) {
            updateEditTextState((EditText) v);
        }
    }
}
