/*
 * Confirms a user deactivation: it removes the user, shows a wait dialog and schedules a refresh.
 */
package com.zenveria.android.preferences;

import android.content.DialogInterface;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.User;

class DeactivateUserClickListener implements DialogInterface.OnClickListener {
    final AccountsActivity activity;
    final ContentSource accountManager;
    final User user;

    DeactivateUserClickListener(final AccountsActivity activity, final ContentSource accountManager, final User user) {
        this.activity = activity;
        this.accountManager = accountManager;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dropping dialog 17 discards the confirmation so the next request builds it fresh; dialog
        // 10 then covers the wait.
        activity.removeDialog(17);
        activity.showDialogSafely(10);
        accountManager.removeUser(user);

        // After 3000 ms DeactivateUserTask refreshes the source, rebuilds the list and closes
        // dialog 10.
        Zenveria.gcTimerSecondary.schedule(new DeactivateUserTask(this), 3000);
        Zenveria.getInstance().launchBrowser(activity);
    }
}
