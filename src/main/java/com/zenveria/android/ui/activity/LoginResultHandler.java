/*
 * Reacts to login results by closing progress dialog 10 on the owner. Message 2 does only that;
 * message 3 also shows error dialog 9. Other codes are ignored.
 */
package com.zenveria.android.ui.activity;

import android.os.Handler;
import android.os.Message;

class LoginResultHandler extends Handler {
    final LoginDialog dialog;

    LoginResultHandler(LoginDialog d) {
        this.dialog = d;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                dialog.owner.dismissDialog2(10);
                break;

            case 3:
                dialog.owner.dismissDialog2(10);
                dialog.owner.showDialogSafely(9);
                break;
        }
    }
}
