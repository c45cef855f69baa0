/*
 * Finishes a user deactivation on the timer thread after the delay.
 */
package com.zenveria.android.preferences;

import java.util.TimerTask;

class DeactivateUserTask extends TimerTask {

    final DeactivateUserClickListener parent;

    DeactivateUserTask(final DeactivateUserClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.accountManager.refresh(true);
        // The rebuild is sent as message 3 so that AccountsHandler runs it on its own thread.
        parent.activity.handler.sendEmptyMessage(3);

        parent.activity.removeDialog(10);
    }
}
