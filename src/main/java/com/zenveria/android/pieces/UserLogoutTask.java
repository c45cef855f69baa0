/*
 * Timer task that ContentSource.removeUser schedules after removing a user locally; when it runs,
 * it asks the server to unbind that user's account.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.Zenveria;

import java.util.TimerTask;

class UserLogoutTask extends TimerTask
{
    final User          user;
    final ContentSource contentSource;

    UserLogoutTask(ContentSource contentSource, User user) {
        this.contentSource = contentSource;
        this.user = user;
    }

    @Override
    public void run() {
        Zenveria.getConnectionHelper().unbindUser(user.slug, user.accountName);
    }
}
