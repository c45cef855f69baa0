package com.zenveria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ResetReceiver extends BroadcastReceiver {
    final Zenveria zenveria;

    ResetReceiver(Zenveria zenveria) {
        this.zenveria = zenveria;
    }

    /**
     * Drops the connection helper, the selection and both caches, then frees further memory.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Zenveria.connectionHelper = null;
        if (Zenveria.viewController != null) {
            Zenveria.viewController.setPrefix((String) null);
        }
        // The piece cache is released and nulled while holding the Zenveria class lock. The state
        // cache is released without it.
        synchronized (Zenveria.class) {
            if (zenveria.pieceCache != null) {
                zenveria.pieceCache.release();
                zenveria.pieceCache = null;
            }
        }
        if (zenveria.stateCache != null) {
            zenveria.stateCache.stopServer();
            zenveria.stateCache = null;
        }
        zenveria.releaseSomeMemory();
    }
}
