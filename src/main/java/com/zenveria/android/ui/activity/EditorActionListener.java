package com.zenveria.android.ui.activity;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Submits the company code when the keyboard's action or Enter is pressed in the code field.
 */
class EditorActionListener implements TextView.OnEditorActionListener {
    final CompanyCodeDialog dialog;

    EditorActionListener(CompanyCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An IME action arrives with a null event; a hardware Enter only counts on key-down.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.submitCode();
        }
        return true;
    }
}
