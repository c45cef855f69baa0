/*
 * Wraps the cache clearing work so that its completion is handed to the UI thread.
 */
package com.zenveria.android.preferences;

import android.app.ProgressDialog;

import java.util.concurrent.FutureTask;

class CacheClearTask extends FutureTask<Void> {

    final PreferencesActivity activity;

    final ProgressDialog dialog;

    CacheClearTask(PreferencesActivity activity, Runnable r, ProgressDialog dialog) {
        // A null result is all the caller gets from this Void task.
        super(r, null);
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    protected void done() {
        // FutureTask calls done after normal end, exception or cancel alike, so the reset runs in
        // every case.
        activity.runOnUiThread(new CacheClearCompleteRunnable(this));
    }
}
