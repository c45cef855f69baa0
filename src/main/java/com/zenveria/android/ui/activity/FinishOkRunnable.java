/*
 * Runnable that StatusPollTask posts once the code is linked; it finishes the binding activity
 * with RESULT_OK.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;

final class FinishOkRunnable implements Runnable {

    final StatusPollTask poller;

    FinishOkRunnable(StatusPollTask poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        poller.activity.setResult(Activity.RESULT_OK);
        poller.activity.finish();
    }
}
