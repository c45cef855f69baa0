/*
 * Posts a restart-notice toast through the channel's handler, then broadcasts the application exit
 * intent; the toast is queued before the broadcast goes out.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;

class ChannelRestartRunnable implements Runnable {

    final ChannelActivity channel;

    ChannelRestartRunnable(ChannelActivity channelActivity) {
        channel = channelActivity;
    }

    @Override
    public void run() {
        channel.messageHandler.post(new RestartToastRunnable(this));
        channel.sendBroadcast(Zenveria.exitIntent);
    }
}
