/*
 * Starts the stored intent from the activity when run, so the launch can be deferred to whatever
 * runs this.
 */
package com.zenveria.android.ui.activity;

import android.content.Intent;

class StartActivityRunnable implements Runnable {

    final BasePlayerActivity activity;
    final Intent intent;

    StartActivityRunnable(BasePlayerActivity a, Intent i) {
        this.activity = a;
        this.intent = i;
    }

    public void run() {
        activity.startActivity(intent);
    }
}
