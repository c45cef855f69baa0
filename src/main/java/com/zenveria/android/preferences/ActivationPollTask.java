/*
 * Timer task that polls for activation and closes the activation screen once it succeeds.
 */
package com.zenveria.android.preferences;

import java.util.TimerTask;

class ActivationPollTask extends TimerTask {

    final ActivationActivity activity;

    ActivationPollTask(final ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isActivated()) {
            // Cancelling first stops the timer from running this check again after the screen is
            // closed.
            this.cancel();
            activity.finish();
        }
    }
}
