package com.zenveria.android.ui.activity;

/**
 * Submits the username/password login from the keyboard action of the password field, as the PIN field's
 * listener does.
 */
class UsernameActionListener extends PinActionListener {

    UsernameActionListener(ContentSourcesBindingsActivity activity) {
        super(activity);
    }
}
