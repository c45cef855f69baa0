package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any such broadcast runs the activity's channel-sync-ending handling. The intent contents are
 * ignored.
 */
class ChannelSyncEndingReceiver extends BroadcastReceiver {
    final BasePlayerActivity activity;

    ChannelSyncEndingReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onChannelSyncEnding();
    }
}
