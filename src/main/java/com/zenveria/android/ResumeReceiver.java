/*
 * Broadcast receiver that sets the static Zenveria.syncEnabled flag on any broadcast it receives;
 * PauseReceiver clears it again.
 */
package com.zenveria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ResumeReceiver extends BroadcastReceiver {
    final Zenveria zenveria;

    ResumeReceiver(Zenveria zenveria) {
        this.zenveria = zenveria;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Zenveria.syncEnabled = true;
    }
}
