/*
 * Shows a confirmation dialog for deactivating the account. The deactivate button sends a
 * DeactivateAccountRequest built from the token held by AppContext, and this dialog listens to
 * that request's lifecycle itself. The start and progress callbacks show the loader. A response
 * closes the dialog and logs the user out. A system error or a server error returns to the main
 * layout and opens a NoConnectionDialog or an ErrorDialog on top.
 */
package com.caldato.baseapp.dialogs.profileDialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.R;
import com.caldato.baseapp.dialogs.ErrorDialog;
import com.caldato.baseapp.dialogs.NoConnectionDialog;
import com.caldato.baseapp.dialogs.RequestDialog;
import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.HTTPServiceProxyListener;
import com.caldato.baseapp.http.impl.AccountManagement.DeactivateAccountRequest;
import com.caldato.baseapp.http.model.ErrorResponse;
import com.caldato.baseapp.utils.FontUtil;

public class DeactivateAccountDialog extends RequestDialog implements HTTPServiceProxyListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout is inflated with a null parent and only handed to setContentView at the end,
        // so both buttons are wired before the view becomes the dialog's content.
        final LinearLayout layout = (LinearLayout) View.inflate(getActivity(), R.layout.deactivate_dialog, null);
        ((TextView) layout.findViewById(R.id.tvTitle)).setTypeface(FontUtil.getGeorgia());
        ((TextView) layout.findViewById(R.id.tvDeactivateInfo)).setTypeface(FontUtil.getGeorgia());

        Button btnDeactivate = (Button)layout.findViewById(R.id.btnDeactivate);
        btnDeactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deactivateAccount();
            }
        });
        Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeactivateAccountDialog.this.dismiss();
            }
        });

        setContentView(layout);
    }

    /**
     * The dialog registers itself as the task listener before performRequest, so every callback
     * below comes back to this instance.
     */
    private void deactivateAccount() {
        DeactivateAccountRequest deactivateAccountRequest = new DeactivateAccountRequest(AppContext.getInstance().getToken());
        deactivateAccountRequest.setTaskListener(this);
        performRequest(deactivateAccountRequest);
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
        // The response may arrive after the activity has saved its state, when a plain dismiss
        // would throw IllegalStateException, so dismissAllowingStateLoss is used. The dialog is
        // closed before logoutUser runs.
        dismissAllowingStateLoss();
        AppContext.getInstance().logoutUser(); //logout user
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
        // message stays null when error is neither a String nor an ErrorResponse, and that null is
        // passed on to ErrorDialog as it is.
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
