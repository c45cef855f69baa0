package com.zenveria.android.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables OK only while the company code field holds text, as submitCode rejects empty input.
 */
class McodeTextWatcher implements TextWatcher {
    final McodeEntryDialog dialog;

    McodeTextWatcher(McodeEntryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        dialog.okButton.setEnabled(s.length() > 0);
    }
}
