/*
 * When the login dialog is cancelled, for example with the back key, this listener finishes the
 * activity the dialog was built for.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {

    final BasePlayerActivity activity;
    final LoginDialog dialog;

    LoginCancelListener(LoginDialog d, BasePlayerActivity a) {
        this.dialog = d;
        this.activity = a;
    }

    public void onCancel(DialogInterface dialog) {
        this.dialog.activity.finish();
    }
}
