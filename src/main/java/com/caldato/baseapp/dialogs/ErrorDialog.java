/*
 * Pop-up showing a title and an error message passed in as arguments. onCreate reads the
 * arguments, getPreparedDialogView builds the view and wires both dismiss buttons, and
 * onActivityCreated positions the dialog and then fills the text. When the message exactly equals
 * the unauthorized-error string, its "sign-up" word becomes a green link that opens the sign-up
 * screen for a result.
 */
package com.caldato.baseapp.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.SignInActivity;
import com.caldato.baseapp.SignUpActivity;
import com.caldato.baseapp.utils.DisplayUtil;
import com.caldato.baseapp.utils.FontUtil;

public class ErrorDialog extends PopupDialog {

  public static final String ARG_TITLE = "ARG_TITLE";

  public static final String ARG_ERROR = "ARG_ERROR";

  private String title;

  private String error;

  /**
   * The values travel in the arguments Bundle, so they survive the fragment being recreated.
   */
  public static ErrorDialog newInstance(String title, String error) {
    ErrorDialog dialog = new ErrorDialog();
    Bundle args = new Bundle();
    args.putString(ARG_TITLE, title);
    args.putString(ARG_ERROR, error);
    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments both fields stay null, and updateInfo then leaves the layout's own text in
    // place.
    if (getArguments() != null) {
      title = getArguments().getString(ARG_TITLE);
      error = getArguments().getString(ARG_ERROR);
    }
  }

  @Override
  public View getPreparedDialogView(LayoutInflater inflater) {

    View dialogView = inflater.inflate(R.layout.error_dialog, null);

    ImageButton closeBtn = (ImageButton) dialogView.findViewById(R.id.close_btn);
    closeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
    btnOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    TextView titleView = (TextView) dialogView.findViewById(R.id.message_title);
    titleView.setTypeface(FontUtil.getGeorgia());

    return dialogView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The vertical offset is 60 dp converted to pixels, and five times that on tablets; at density
    // 2.0 that is 120 px on a phone and 600 px on a tablet (the pixel value is truncated before
    // the multiply).
    if (DisplayUtil.isTabletDevice(getActivity())) {
      setDialogPosition(0, (int) (60 * getActivity().getResources().getDisplayMetrics().density) * 5);
    } else {
      setDialogPosition(0, (int) (60 * getActivity().getResources().getDisplayMetrics().density));
    }
    // Runs after positioning, once getView() can return the inflated view.
    updateInfo();
  }

  private void updateInfo() {
    if (getView() != null) {
      TextView titleView = (TextView) getView().findViewById(R.id.message_title);
      if (title != null) {
        titleView.setText(title);
      }

      TextView messageView = (TextView) getView().findViewById(R.id.message_text);
      if (error != null) {
        // An exact comparison with the localized resource, so only that exact message gets the
        // link.
        if (error.equals(getString(R.string.err_unauthorized))) {
          final String signUpKeyword = "sign-up";
          final int signUpStart = error.indexOf(signUpKeyword);
          // "sign-up" is 7 characters, so if it starts at index 10 the span covers indices 10 to
          // 16 (end 17, exclusive).
          final int signUpEnd = signUpStart + signUpKeyword.length();
          SpannableString errorSpan = new SpannableString(error);
          errorSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
              // Any exception is swallowed, and because dismiss() comes after
              // startActivityForResult, the dialog then stays open.
              try {
                Intent intent = new Intent(getActivity(), SignUpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Started through the activity so the result comes back to the activity with
                // CODE_SIGN_IN_STATUS; REORDER_TO_FRONT brings an existing sign-up instance
                // forward instead of stacking a new one.
                getActivity().startActivityForResult(intent, SignInActivity.CODE_SIGN_IN_STATUS);
                dismiss();
              } catch (Exception e) {}
            }
          }, signUpStart, signUpEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          errorSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), signUpStart, signUpEnd,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          // Without LinkMovementMethod the ClickableSpan gets no taps.
          messageView.setMovementMethod(new LinkMovementMethod());
          messageView.setText(errorSpan);
        } else {
          messageView.setText(error);
        }
      }
    }
  }
}
