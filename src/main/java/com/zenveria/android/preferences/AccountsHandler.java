/*
 * Receives account screen messages on the thread whose looper this handler was created on. Timer
 * tasks such as DeactivateUserTask send codes here, so that dialogs and list updates happen on
 * that thread rather than on the timer thread.
 */
package com.zenveria.android.preferences;

import android.os.Handler;
import android.os.Message;

class AccountsHandler extends Handler {

    final AccountsActivity activity;

    AccountsHandler(final AccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // 1 shows dialog 17, 2 reloads the list, and 3 rebuilds the accounts list. Other codes
        // are ignored.
        switch (msg.what) {
            case 1:
                activity.showDialogSafely(17);
                break;

            case 2:
                activity.accountsAdapter.notifyDataSetChanged();
                break;

            case 3:
                activity.rebuildAccountsList();
                break;
        }
    }
}
