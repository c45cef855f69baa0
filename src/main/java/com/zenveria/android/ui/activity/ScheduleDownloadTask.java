/*
 * Submits one piece for download while progress dialog 6 is shown. onPreExecute shows the dialog
 * on the UI thread. doInBackground passes the item id and forceReload to the download service.
 * onPostExecute runs onSuccess unless the task was cancelled, then closes the dialog.
 */
package com.zenveria.android.ui.activity;

import android.os.AsyncTask;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.Piece;

class ScheduleDownloadTask extends AsyncTask<Void, Void, Void> {

    final BasePlayerActivity activity;
    private Piece item;
    private Runnable onSuccess;
    private boolean forceReload;

    public ScheduleDownloadTask(BasePlayerActivity a, Piece c, boolean b, Runnable d) {
        super();
        this.activity = a;
        this.item = c;
        this.forceReload = b;
        this.onSuccess = d;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!isCancelled()) {
            Zenveria.getOrStartDownloadService().submitDownload(item.getItemId(), forceReload, true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!isCancelled() && (onSuccess != null)) {
            // An exception from onSuccess is logged, so the dialog is still dismissed.
            try {
                onSuccess.run();
            } catch (Exception e) {
                BasePlayerActivity.LOG.error(e);
            }
        }
        try {
            // dismissDialog throws IllegalArgumentException when dialog 6 was never shown, for
            // example after a cancel skipped onPreExecute.
            activity.dismissDialog(6);
        } catch (IllegalArgumentException e2) {
            // Ignore this exception
        }
    }

    @Override
    protected void onPreExecute() {
        if (!isCancelled()) {
            activity.showDialogSafely(6);
        }
    }
}
