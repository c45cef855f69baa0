/*
 * Each edit of the PIN field re-checks its whole text once the change is applied and sets the
 * login button's enabled state from that text alone.
 */
package com.zenveria.android.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Enables the login button only while the PIN field holds a PIN.
 */
class PinTextWatcher implements TextWatcher {
    final PinLoginDialog dialog;
    final View loginButton;

    PinTextWatcher(PinLoginDialog dialog, View loginButton) {
        this.dialog = dialog;
        this.loginButton = loginButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes input of only spaces count as empty: "  " trims to length 0, so the
        // button stays disabled.
        loginButton.setEnabled(s.toString().trim().length() > 0);
    }
}
