/*
 * Links an account to the content source on a timer thread, using the screen's username, password
 * and optional PIN. It first checks the source's users for the same account name. If there is one,
 * it sends code 5 and stops; otherwise it sends 2 and binds the account through the connection
 * helper. A bound user leads to a refresh, code 3 and an OK result for the caller. Every failure,
 * a null user or an ErrorMessageException, sends code 4, so LinkHandler always gets one outcome
 * message.
 */
package com.zenveria.android.preferences;

import android.app.Activity;
import android.content.Intent;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.errors.ErrorMessageException;
import com.zenveria.android.pieces.User;
import com.zenveria.android.pieces.UserName;

import java.util.TimerTask;

class LinkSubmitTask extends TimerTask {

    final LinkActivity activity;

    LinkSubmitTask(final LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean found = false;
        // Trimmed, so "  alice " is checked and sent as "alice".
        final String username = activity.usernameField.getText().toString().trim();
        String pin = null;
        // Screens without a PIN field pass a null PIN to bindUser.
        if (activity.pinField != null) pin = activity.pinField.getText().toString().trim();

        try {
            // Look for an already linked user with the same name
            final int limit = activity.contentSource.userCount();
            for (int i = 0; i < limit; i++) {
                final User user = activity.contentSource.getUser(i);
                // The match is exact and case-sensitive: "alice" matches "alice" but not "Alice",
                // and users with no name are skipped.
                if (user != null && user.accountName != null && user.accountName.equals(username)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                activity.handler.sendEmptyMessage(5);
            } else {
                activity.handler.sendEmptyMessage(2);
                // Message 2 opens the progress dialog before this call starts, so codes 3 and 4
                // can close it.
                final User user = Zenveria.getConnectionHelper().bindUser(activity.contentSource.slug, username, activity.passwordField.getText()
                        .toString().trim(), pin);
                if (user != null) {
                    activity.contentSource.refresh(true);
                    // The new user is selected only for the span of the code 3 message, then
                    // cleared again.
                    activity.contentSource.setSelectedUser(new UserName(user.accountName, user.getDisplayName()));
                    activity.handler.sendEmptyMessage(3);
                    activity.contentSource.setSelectedUser(null);

                    // The caller receives the linked account name twice, under "user" and
                    // "activeusername", plus its display name.
                    final Intent intent = activity.getIntent().putExtra("user", user.accountName).putExtra("activeusername", user.accountName).putExtra("activeuserdisplayname", user.getDisplayName());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    activity.handler.sendEmptyMessage(4);
                }
            }
        } catch (final ErrorMessageException e) {
            Logger.createDefault().logError(e);
            activity.handler.sendEmptyMessage(4);
        }
    }
}
