/*
 * Centered pop-up asking the user to confirm turning ads off. Close and Cancel only dismiss it;
 * Continue first notifies the hosting activity through DisableAdsDialogListener, then dismisses.
 */
package com.caldato.baseapp.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.caldato.baseapp.R;

public class DisableAdsDialog extends PopupDialog implements View.OnClickListener {

  public static DisableAdsDialog newInstance() {
    DisableAdsDialog dialog = new DisableAdsDialog();
    return dialog;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setDialogPositionCenter();
  }

  @Override
  protected View getPreparedDialogView(LayoutInflater inflater) {
    View dialogView = inflater.inflate(R.layout.dialog_disable_ads, null);
    dialogView.findViewById(R.id.close_btn).setOnClickListener(this);
    dialogView.findViewById(R.id.btnCancel).setOnClickListener(this);
    dialogView.findViewById(R.id.btnContinue).setOnClickListener(this);
    return dialogView;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.close_btn:
      case R.id.btnCancel:
        dismiss();
        break;
      case R.id.btnContinue:
        ((DisableAdsDialogListener)getActivity()).onDisableAdButtonClicked();
        dismiss();
        break;
    }
  }

  /**
   * Callback the hosting activity implements to act on the Continue button.
   */
  public static interface DisableAdsDialogListener {
    public void onDisableAdButtonClicked();
  }

}
