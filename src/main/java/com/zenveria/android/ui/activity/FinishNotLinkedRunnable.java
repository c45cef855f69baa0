/*
 * Runnable that StatusPollTask posts for any final status other than linked or expired; it
 * finishes the activity with RESULT_FIRST_USER.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;

final class FinishNotLinkedRunnable implements Runnable {

    final StatusPollTask poller;

    FinishNotLinkedRunnable(StatusPollTask poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        poller.activity.setResult(Activity.RESULT_FIRST_USER);
        poller.activity.finish();
    }
}
