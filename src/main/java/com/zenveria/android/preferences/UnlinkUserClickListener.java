/*
 * Unlink button on a user row: it asks for confirmation, or reports when there is no connection.
 */
package com.zenveria.android.preferences;

import android.view.View;

import com.zenveria.android.Zenveria;
import com.zenveria.android.net.NetworkManager;

class UnlinkUserClickListener implements View.OnClickListener {
    final UserItemBinder binder;
    final UserItem item;

    UnlinkUserClickListener(final UserItemBinder binder, final UserItem item) {
        this.binder = binder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Either the app's offline mode or no network shows dialog 2, and nothing is marked
        // pending.
        if (Zenveria.isOffline() || !NetworkManager.isOnline()) {
            binder.activity.showDialogSafely(2);
            return;
        }

        binder.activity.pendingUnlink = item;
        // Message 1 makes AccountsHandler show confirmation dialog 17 for the stored item.
        binder.activity.handler.sendEmptyMessage(1);
    }
}
