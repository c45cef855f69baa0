/*
 * On any broadcast, the activity's uiHandler is asked to post a slow-network toast.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SlowNetworkReceiver extends BroadcastReceiver {
    final BasePlayerActivity activity;

    SlowNetworkReceiver(BasePlayerActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Posting hands the toast to the thread of uiHandler instead of showing it from onReceive.
        activity.uiHandler.post(new SlowNetworkToastRunnable(this));
    }
}
