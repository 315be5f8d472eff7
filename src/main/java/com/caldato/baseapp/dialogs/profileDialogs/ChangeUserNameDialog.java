/*
 * Edits the user name of the profile held by AppContext, following the same request pattern as the
 * personal data dialog. The field is prefilled, save passes its text to changeUserName, and an
 * unchanged name closes the dialog without a request. Otherwise an UpdateProfileRequest carrying
 * only the user name, the stored profile version and the session token is sent with this dialog as
 * its listener. A returned Profile replaces the stored one.
 */
package com.caldato.baseapp.dialogs.profileDialogs;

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
import com.caldato.baseapp.http.impl.AccountManagement.UpdateProfileRequest;
import com.caldato.baseapp.http.model.ErrorResponse;
import com.caldato.baseapp.http.model.Profile;
import com.caldato.baseapp.utils.FontUtil;

public class ChangeUserNameDialog extends RequestDialog implements HTTPServiceProxyListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayout menu = (LinearLayout)
                View.inflate(getActivity(), R.layout.change_username_dialog, null);

        ((TextView) menu.findViewById(R.id.tvTitle)).setTypeface(FontUtil.getGeorgia());

        final EditText etUserName = (EditText) menu.findViewById(R.id.etUserName);
        etUserName.setText(AppContext.getInstance().getProfile().getUserName());

        Button btnSave = (Button) menu.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUserName(etUserName.getText().toString());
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

    private void changeUserName(String userName) {
        // The comparison is exact, so a name that differs only in case or spacing is sent as a
        // change; an equal name just dismisses.
        if (AppContext.getInstance().getProfile().getUserName().equals(userName)) {
            dismiss();
        } else {
            // Every field but the user name is passed as null or 0, with the stored version
            // alongside the token.
            UpdateProfileRequest updateProfileRequest =
                    new UpdateProfileRequest(userName,
                            null, null, null,
                            AppContext.getInstance().getProfile().getVersion(),
                            null, null, null, 0, 0,
                            AppContext.getInstance().getToken());
            updateProfileRequest.setTaskListener(this);
            performRequest(updateProfileRequest);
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
        // A Profile response closes the dialog, allowing state loss, and becomes the stored
        // profile; any other value goes to onError as the error object.
        if (response instanceof Profile) {
            dismissAllowingStateLoss();
            AppContext.getInstance().setProfile((Profile) response);
        } else {
            onError(sender, response);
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
        // The main layout replaces the loader before the error dialog opens, so the user name can
        // be edited and saved again.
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

}
