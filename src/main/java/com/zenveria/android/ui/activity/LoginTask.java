/*
 * Checks credentials with the connection helper on the timer thread. Only a result equal to "ok"
 * counts as success; it posts the auth event and then sends message 2. Any other result, null
 * included, sends message 3.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;

import java.util.TimerTask;

class LoginTask extends TimerTask {
    final String username;
    final String password;
    final LoginDialog dialog;

    LoginTask(LoginDialog d, String u, String p) {
        this.dialog = d;
        this.username = u;
        this.password = p;
    }

    public void run() {
        String result = Zenveria.getConnectionHelper().authenticateDeviceForSource(dialog.account, username, password);
        if ("ok".equals(result)) {
            dialog.activity.postAuthEvent(dialog.account, username, password);
            dialog.handler.sendEmptyMessage(2);
        } else {
            dialog.handler.sendEmptyMessage(3);
        }
    }
}
