/*
 * Collects an email address for a Facebook sign-up and checks it against the platform's email
 * pattern. It then sends a SignUpViaFacebookRequest carrying the Facebook access token from
 * SessionStore, the password set beforehand through setPassword, and the entered address. The save
 * button and the edit field's accept action both go through updateEmail, while the cancel paths
 * only dismiss. The dialog is its own request listener and reports every outcome to the host
 * activity, which must implement SignUpRequestListener: a Profile on success, and the error or
 * exception otherwise.
 */
package com.caldato.baseapp.dialogs.profileDialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.custom.CancelableEditText;
import com.caldato.baseapp.dialogs.RequestDialog;
import com.caldato.baseapp.fragments.SignUpRequestListener;
import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.HTTPServiceProxyListener;
import com.caldato.baseapp.http.impl.AccountManagement.SignUpRequests.SignUpViaFacebookRequest;
import com.caldato.baseapp.http.model.ErrorResponse;
import com.caldato.baseapp.http.model.Profile;
import com.caldato.baseapp.social.SessionStore;
import com.caldato.baseapp.social.Social;
import com.caldato.baseapp.utils.FontUtil;

public class EmailInputDialog extends RequestDialog implements HTTPServiceProxyListener {

    /**
     * Password forwarded into the sign-up request. It is null until setPassword is called, and
     * that null is sent if the user submits first.
     */
    private String mPassword;

    public EmailInputDialog() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final LinearLayout layout = (LinearLayout) View.inflate(getActivity(), R.layout.email_input_dialog, null);
        ((TextView) layout.findViewById(R.id.tvTitle)).setTypeface(FontUtil.getGeorgia());
        ((TextView) layout.findViewById(R.id.tvTitle)).setTypeface(FontUtil.getGeorgia());
        ((TextView) layout.findViewById(R.id.tvChangeEmailNotice)).setTypeface(FontUtil.getGeorgia());
        ((TextView) layout.findViewById(R.id.tvInstructionSent)).setTypeface(FontUtil.getGeorgia());

        final TextView tvEmail = (TextView) layout.findViewById(R.id.tvEmailSentTo);
        tvEmail.setTypeface(FontUtil.getGeorgiai());

        final CancelableEditText etEmail = (CancelableEditText) layout.findViewById(R.id.etEmail);
        // Any edit, including the setText("") that updateEmail does on bad input, restores the
        // normal background, grey hint colour and default hint. An error state therefore lasts
        // only until the text changes again.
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
        // Starting an edit resets the style the same way as a text change, so an error hint shown
        // on an already empty field clears as soon as the user begins editing.
        etEmail.setListener(new CancelableEditText.CancelableEditTextListener() {
            @Override
            public void onCancelableEditTextEditingStarted() {
                etEmail.setBackgroundResource(R.drawable.input);
                etEmail.setHintTextColor(getResources().getColor(R.color.grey_light));
                etEmail.setHint(R.string.forgot_password_hint);
            }

            @Override
            public void onCancelableEditTextAccepted() {
                updateEmail(etEmail.getText().toString());
            }

            @Override
            public void onCancelableEditTextEditingCanceled() {
               EmailInputDialog.this.dismiss();
            }
        });

        Button btnSave = (Button)layout.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEmail(etEmail.getText().toString());
            }
        });

        Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailInputDialog.this.dismiss();
            }
        });


        setContentView(layout);
    }

    private void updateEmail(String email) {
        // Example: the input abc has no at-sign, so it fails the pattern and takes the else
        // branch, and no request is made.
        if(Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ((TextView) getView().findViewById(R.id.tvEmailSentTo)).setText(email);
            // SessionStore.getFacebook returns the stored Social for this activity, and its access
            // token is what the sign-up request carries.
            final Social social = SessionStore.getFacebook(getActivity());
            SignUpViaFacebookRequest signUpFbRequest = new SignUpViaFacebookRequest(social.getAccessToken(), mPassword, email, false);
            signUpFbRequest.setTaskListener(this);
            performRequest(signUpFbRequest);
        } else {
            // The text is cleared before the error style is applied because setText fires the
            // TextWatcher above. That watcher would otherwise reset the background and hint
            // straight back to normal.
            CancelableEditText etEmail = ((CancelableEditText) getView().findViewById(R.id.etEmail));
            etEmail.setText("");
            etEmail.setBackgroundResource(R.drawable.input_error);
            etEmail.setHintTextColor(getResources().getColor(R.color.orange));
            etEmail.setHint(R.string.try_again);
        }
    }

    public void setPassword(String password) {
        mPassword = password;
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
        Log.d("TAG", "EmailInputDialog onResponse() " + response);
        // The response is cast to Profile, so any other non-null type throws ClassCastException. A
        // null response is reported to the activity as a failure with no cause.
        Profile profileResponse = (Profile) response;
        showMainLayout();
        if(profileResponse != null) {
            ((SignUpRequestListener)getActivity()).onSignUpSuccess(profileResponse);
        } else {
            ((SignUpRequestListener)getActivity()).onSignUpFailure(null);
        }
    }

    @Override
    public void onSystemError(HTTPServiceProxy sender, Exception ex) {
        Log.d("TAG", "EmailInputDialog onSystemError() " + ex);
        ((SignUpRequestListener)getActivity()).onSignUpFailure(ex);
        showMainLayout();
    }

    @Override
    public void onError(HTTPServiceProxy sender, Object error) {
        // Both failure callbacks forward the raw exception or error object to the activity. The
        // message extracted here is used only for logging.
        Log.d("TAG", "EmailInputDialog onError() " + error);
        String message = null;
        if(error instanceof String) {
            message = (String)error;
        } else if(error instanceof ErrorResponse) {
            ErrorResponse failResponse = (ErrorResponse) error;
            message = failResponse.getMessage();
        }
        Log.d("TAG", "SignUpActivity onSignUpFailure() " + message + " | " + getActivity().getClass().getName());
        ((SignUpRequestListener)getActivity()).onSignUpFailure(error);
        showMainLayout();
    }
}
