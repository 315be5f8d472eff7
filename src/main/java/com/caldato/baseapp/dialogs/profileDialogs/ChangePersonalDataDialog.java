/*
 * Edits the first name, last name and gender of the profile held by AppContext. The two name
 * fields and one of three gender radio buttons are preset from the stored profile. Save reads them
 * back, and changePersonalData either closes the dialog when nothing changed or sends an
 * UpdateProfileRequest with the profile version and session token. A Profile in the response
 * replaces the stored profile; any other response is shown as an error.
 */
package com.caldato.baseapp.dialogs.profileDialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.Locale;

public class ChangePersonalDataDialog extends RequestDialog implements HTTPServiceProxyListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // menu is final because the save listener looks up the radio group and the checked button
        // through it at click time.
        final LinearLayout menu = (LinearLayout)
                View.inflate(getActivity(), R.layout.change_personal_data_dialog, null);

        ((TextView) menu.findViewById(R.id.tvTitle)).setTypeface(FontUtil.getGeorgia());

        final EditText etFirstName = (EditText) menu.findViewById(R.id.etFirstName);
        etFirstName.setText(AppContext.getInstance().getProfile().getFirstName());

        final EditText etLastName = (EditText) menu.findViewById(R.id.etLastName);
        etLastName.setText(AppContext.getInstance().getProfile().getLastName());

        // The stored gender is matched case-insensitively against the localized male and female
        // strings. Any other value checks the unspecified button, so one of the three buttons is
        // checked after setup.
        if (getResources().getString(R.string.gender_male)
                .equalsIgnoreCase(AppContext.getInstance().getProfile().getGender())) {
            ((RadioButton) menu.findViewById(R.id.rbGenderMale)).setChecked(true);
        } else if (getResources().getString(R.string.gender_female)
                .equalsIgnoreCase(AppContext.getInstance().getProfile().getGender())) {
            ((RadioButton) menu.findViewById(R.id.rbGenderFemale)).setChecked(true);
        } else {
            ((RadioButton) menu.findViewById(R.id.rbGenderUnspecified)).setChecked(true);
        }

        Button btnSave = (Button) menu.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gender sent is the label of the checked button, upper-cased in the default
                // locale, so the value depends on the button text and the device locale.
                RadioGroup genders = (RadioGroup) menu.findViewById(R.id.rgGender);
                changePersonalData(etFirstName.getText().toString(),
                        etLastName.getText().toString(),
                        ((RadioButton) menu.findViewById(genders.getCheckedRadioButtonId()))
                                .getText().toString().toUpperCase(Locale.getDefault()));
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

    private void changePersonalData(String firstName, String lastName, String gender) {
        // Nothing is sent when all three values equal the stored ones. Gender is compared here
        // with exact equals, so a stored value that differs from the upper-cased label only in
        // case counts as a change.
        if (AppContext.getInstance().getProfile().getFirstName().equals(firstName) &&
                AppContext.getInstance().getProfile().getLastName().equals(lastName) &&
                AppContext.getInstance().getProfile().getGender().equals(gender)) {
            dismiss();
        } else {
            // Only the name and gender arguments are filled. The user name and the trailing fields
            // are passed as null or 0, and the stored version goes along with the token.
            UpdateProfileRequest updateProfileRequest =
                    new UpdateProfileRequest(null, firstName, lastName, gender,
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
        // dismissAllowingStateLoss lets the dialog close even if the response arrives after its
        // state was saved; the new Profile then replaces the stored one. A non-Profile response
        // goes to onError, where anything but a String or ErrorResponse yields a dialog with no
        // message.
        if (response instanceof Profile) {
            dismissAllowingStateLoss();
            AppContext.getInstance().setProfile((Profile) response);
        } else {
            onError(sender, response);
        }
    }

    @Override
    public void onSystemError(HTTPServiceProxy sender, Exception ex) {
        // The no-connection dialog opens over this one, which stays open with its main layout back
        // in place so the user can save again.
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

}
