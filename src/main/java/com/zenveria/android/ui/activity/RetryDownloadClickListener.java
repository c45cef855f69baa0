/*
 * Retry button for a download. It builds a fresh ScheduleDownloadTask from the activity's pending
 * piece, reload flag and success runnable, stores it as preloadTask and runs it.
 */
package com.zenveria.android.ui.activity;

import android.content.DialogInterface;

class RetryDownloadClickListener implements DialogInterface.OnClickListener {

    final BasePlayerActivity activity;

    RetryDownloadClickListener(BasePlayerActivity a) {
        this.activity = a;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // A new task is needed per retry because an AsyncTask instance can be executed only once.
        activity.preloadTask = new ScheduleDownloadTask(activity, activity.pendingPiece, activity.pendingDownload, activity.downloadRunnable);
        activity.preloadTask.execute();
    }
}
