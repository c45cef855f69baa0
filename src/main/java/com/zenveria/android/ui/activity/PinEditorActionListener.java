package com.zenveria.android.ui.activity;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Submits the PIN from the keyboard action of the PIN field.
 */
class PinEditorActionListener implements TextView.OnEditorActionListener {
    final PinLoginDialog dialog;

    PinEditorActionListener(PinLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An IME action arrives with a null event; a hardware Enter only counts on key-down.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.submitPin();
        }
        return true;
    }
}
