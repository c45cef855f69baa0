/*
 * Broadcast receiver that closes its DownloadManagerActivity on any broadcast it receives,
 * ignoring the context and the intent's contents.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DownloadFinishReceiver extends BroadcastReceiver {

    final DownloadManagerActivity activity;

    DownloadFinishReceiver(DownloadManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
