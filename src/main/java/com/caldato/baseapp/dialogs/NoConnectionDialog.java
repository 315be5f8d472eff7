/*
 * A PopupDialog that shows a no-connection message with a close button and a title in FontUtil's
 * Georgia typeface, placed near the top of the screen instead of centred.
 */
package com.caldato.baseapp.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.utils.DisplayUtil;
import com.caldato.baseapp.utils.FontUtil;

public class NoConnectionDialog extends PopupDialog {

    @Override
    public View getPreparedDialogView(LayoutInflater inflater) {
        View dlgView = inflater.inflate(R.layout.no_connection_dialog, null);

        ImageButton closeBtn = (ImageButton) dlgView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button dismisses whether or not the dialog is cancelable;
                // PopupDialog's backdrop tap also closes it, since it stays cancelable.
                dismiss();
            }
        });
        TextView title = (TextView) dlgView.findViewById(R.id.message_title);
        title.setTypeface(FontUtil.getGeorgia());

        return dlgView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Top padding is 60 density-scaled pixels on phones and five times that on tablets; for
        // example, density 2.0 gives 120 px or 600 px. The int cast comes before the ×5, so the
        // fraction is dropped first.
        if (DisplayUtil.isTabletDevice(getActivity())) {
            setDialogPosition(0, (int) (getActivity().getResources().getDisplayMetrics().density * 60)*5);
        } else {
            setDialogPosition(0, (int) (getActivity().getResources().getDisplayMetrics().density * 60));
        }
    }
}
