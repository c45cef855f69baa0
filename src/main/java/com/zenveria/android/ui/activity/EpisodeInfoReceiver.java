/*
 * On any broadcast, the activity opens the current episode's info through openCurrentEpisodeInfo.
 * The intent's contents are never read.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class EpisodeInfoReceiver extends BroadcastReceiver {

    final BasePlayerActivity activity;

    EpisodeInfoReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.openCurrentEpisodeInfo();
    }
}
