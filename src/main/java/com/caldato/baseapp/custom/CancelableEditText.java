/*
 * An autocomplete text field that reports three editing events to one optional listener. A touch
 * release signals that editing started, a Back key release seen before the input method signals
 * cancellation, and any editor action signals acceptance. Each hook notifies the listener first
 * and then calls the superclass, so the default handling still runs.
 */
package com.caldato.baseapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class CancelableEditText extends AutoCompleteTextView {

    private CancelableEditTextListener _listener;

    public CancelableEditText(Context context) {
        super(context);
    }

    public CancelableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CancelableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only the key-up half of Back is reported, so one press gives one cancellation callback.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && _listener != null) {
            _listener.onCancelableEditTextEditingCanceled();
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {

        // This fires for every action code, not only for the Done action.
        if (_listener != null) {
            _listener.onCancelableEditTextAccepted();
        }

        super.onEditorAction(actionCode);
    }

    public void setListener(CancelableEditTextListener listener) {
        _listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP && _listener != null) {
            _listener.onCancelableEditTextEditingStarted();
        }

        return super.onTouchEvent(event);
    }

    public interface CancelableEditTextListener {
        void onCancelableEditTextAccepted();

        void onCancelableEditTextEditingStarted();

        void onCancelableEditTextEditingCanceled();
    }
}
