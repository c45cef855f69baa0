/*
 * Receiver that sets the owning handler's networkChanged flag on each connectivity broadcast. The
 * handler clears the flag and re-reads the network on its next event.
 */
package com.zenveria.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {
    final DownloadingHandler owner;

    NetworkChangeReceiver(DownloadingHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.networkChanged.set(true);
    }
}
