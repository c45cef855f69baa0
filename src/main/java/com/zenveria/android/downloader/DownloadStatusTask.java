/*
 * Updates the running download first and then the queued entries through the service's
 * mediaEntries, holding DownloadService.lock only while walking the queue, and always ends with
 * the notification cancelled and the service stopped.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;

/**
 * Applies the given status to the current and queued downloads (optionally
 * only those of one context), then cancels the notification and stops the service.
 */
class DownloadStatusTask implements Runnable {

    final DownloadService service;
    final DownloadStatus status;
    final ContextId context;

    DownloadStatusTask(DownloadService service, DownloadStatus status, ContextId context) {
        this.service = service;
        this.status = status;
        this.context = context;
    }

    @Override
    public void run() {
        if (DownloadService.currentTask != null) {
            DownloadService.currentTask.updateStatus(status);
        }

        // A null status skips queued entries, yet the notification is still cancelled and the
        // service still stopped.
        if (status != null) {
            synchronized (DownloadService.lock) {
                for (ItemId trackId : DownloadService.queue) {
                    // A null context matches every queued item; otherwise only items whose
                    // belongsTo accepts the context change.
                    if ((context == null) || trackId.belongsTo(context)) {
                        service.mediaEntries.findEntry(trackId).setStatus(status);
                    }
                }
            }
        }

        Zenveria.notificationManager.cancel(DownloadService.NOTIFICATION_ID_DOWNLOAD);
        service.stopSelf();
    }

}
