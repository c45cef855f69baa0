/*
 * Checks a PIN with the server on a timer thread and reports the outcome to the channel activity
 * through onAuthResult. It saves the PIN on success and clears it on failure.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.channelcache.AuthException;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.net.response.ContentResult;
import com.zenveria.android.pieces.User;

import java.util.TimerTask;

class PinLoginTask extends TimerTask
{
    final PinLoginDialog dialog;
    final User user;
    final String pin;

    PinLoginTask(PinLoginDialog dialog, User user, String pin)
    {
        this.dialog = dialog;
        this.user = user;
        this.pin = pin;
    }

    @Override
    public void run()
    {
        // Code 5 makes ChannelMessageHandler show dialog 20 before the network call starts.
        dialog.channel.messageHandler.sendEmptyMessage(5);
        ContentResult result =
            Zenveria.getConnectionHelper().authenticateUserForSource(dialog.account, user.accountName, pin);
        ContextId contextId = ContextId.of(dialog.account.slug, user.accountName);
        boolean passed = false;
        if ("ok".equals(result.getStatus())) {
            dialog.account.reloadUsers();
            // An "ok" status alone is not enough: after users reload, a user who still needs login
            // without a PIN check counts as failed.
            passed = !dialog.account.needsLoginWithoutPinCheck(dialog.userName);
            if (passed) {
                try {
                    // The user is looked up again after reloadUsers instead of using the one
                    // passed in. An AuthException while setting the PIN is only logged, and the
                    // session still saves the PIN.
                    User user1 = dialog.account.findUser(dialog.userName);
                    user1.setPin(pin);
                } catch (AuthException e) {
                    ChannelActivity.log.logWarning("Can't save user pin hash", e);
                }
                dialog.session.savePin(contextId, pin);
            }
        }
        if (passed) {
            dialog.channel.onAuthResult(contextId, true, result.getCode());
        } else {
            dialog.channel.onAuthResult(contextId, false, result.getCode());
            dialog.session.clearPin(contextId);
        }
    }
}
