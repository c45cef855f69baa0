/*
 * Timer task that only sends message 11 to the channel's message handler, so the handling happens
 * on that handler's thread.
 */
package com.zenveria.android.ui.activity;

import java.util.TimerTask;

class ChannelRefreshTask extends TimerTask {

    final ChannelActivity channel;

    ChannelRefreshTask(ChannelActivity channelActivity) {
        channel = channelActivity;
    }

    @Override
    public void run() {
        channel.messageHandler.sendEmptyMessage(11);
    }
}
