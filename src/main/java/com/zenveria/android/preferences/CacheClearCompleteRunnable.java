/*
 * Runs on the UI thread once the cache clear task completes, and resets the app's state. It
 * cancels downloads, clears context and code settings, stops services, resets the settings, then
 * closes the progress dialog and restarts the app.
 */
package com.zenveria.android.preferences;

import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.model.ContextId;

class CacheClearCompleteRunnable implements Runnable {

    final CacheClearTask task;

    CacheClearCompleteRunnable(final CacheClearTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DownloadService.cancelAllDownloads();
        task.activity.settings.setContextId((ContextId) null);
        task.activity.zenveria.setCustomMcode(null);
        task.activity.zenveria.setDefaultMcode(null);
        task.activity.zenveria.setDefaultContentSource(null);
        task.activity.zenveria.clearDefaults();

        task.activity.zenveria.stopServices();
        task.activity.settings.reset();

        // The dialog is dismissed before restarting and finishing, so it is not left on a closing
        // activity.
        task.dialog.dismiss();
        task.activity.zenveria.restartApp();
        task.activity.finish();
    }
}
