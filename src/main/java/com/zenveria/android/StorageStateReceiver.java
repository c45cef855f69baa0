package com.zenveria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

class StorageStateReceiver extends BroadcastReceiver {
    final Zenveria zenveria;

    StorageStateReceiver(Zenveria zenveria) {
        this.zenveria = zenveria;
    }

    /**
     * Re-read on every storage broadcast. storageMounted is true only while external
     * storage is mounted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Zenveria.storageMounted = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }
}
