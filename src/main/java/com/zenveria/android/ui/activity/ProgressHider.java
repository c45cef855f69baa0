/*
 * UI-thread runnable that hides the activity's indeterminate progress indicator once
 * ChannelListLoader finishes.
 */
package com.zenveria.android.ui.activity;

class ProgressHider implements Runnable {

    final ChannelListLoader task;

    ProgressHider(ChannelListLoader channelListLoader) {
        task = channelListLoader;
    }

    @Override
    public void run() {
        task.activity.setProgressBarIndeterminateVisibility(false);
    }
}
