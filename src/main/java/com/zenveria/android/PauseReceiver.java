/*
 * Broadcast receiver that clears the static Zenveria.syncEnabled flag on any broadcast it
 * receives; ResumeReceiver sets the flag back.
 */
package com.zenveria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PauseReceiver extends BroadcastReceiver {
    final Zenveria zenveria;

    PauseReceiver(Zenveria zenveria) {
        this.zenveria = zenveria;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Zenveria.syncEnabled = false;
    }
}
