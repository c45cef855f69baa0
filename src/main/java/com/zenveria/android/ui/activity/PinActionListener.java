package com.zenveria.android.ui.activity;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Submits the username/password/PIN login from the keyboard action of the PIN field (and, as
 * UsernameActionListener, of the password field).
 */
class PinActionListener implements TextView.OnEditorActionListener {
    final ContentSourcesBindingsActivity activity;

    PinActionListener(ContentSourcesBindingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An IME action arrives with a null event; a hardware Enter only counts on key-down.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.submitLogin();
        }
        return true;
    }
}
