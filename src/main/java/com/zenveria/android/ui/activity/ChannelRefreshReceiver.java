/*
 * Calls loadItemsAsync(false) without reading the intent, so only the filter the receiver is
 * registered with decides which broadcasts reload.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the items on every broadcast it receives.
 */
class ChannelRefreshReceiver extends BroadcastReceiver {

    final ChannelActivity channel;

    ChannelRefreshReceiver(ChannelActivity channelActivity) {
        channel = channelActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        channel.loadItemsAsync(false);
    }
}
