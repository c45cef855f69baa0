/*
 * Wraps a download's runnable so that on completion the static current-task slot is cleared, the
 * item leaves the queue, and either the next download starts or the service stops.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.IntentUtils;

import java.util.concurrent.FutureTask;

/**
 * Marks the download as complete and requests a new one.
 */
class DownloadFutureTask extends FutureTask<Void> {

    final DownloadService service;

    final DownloadThread download;

    DownloadFutureTask(DownloadService service, Runnable runnable, Void result, DownloadThread download) {
        super(runnable, result);
        this.service = service;
        this.download = download;
    }

    /**
     * FutureTask calls done after normal completion, an exception or cancellation, so all three
     * paths end here.
     */
    @Override
    protected void done() {
        synchronized (service) {
            // Acts only if this download is still current, so a late finish cannot clear a newer
            // task.
            if (DownloadService.currentTask == download) {
                DownloadService.currentTask = null;

                // Without network permission the slot is freed but queue, broadcast and
                // notification stay untouched.
                if (service.isNetworkAllowed()) {
                    DownloadService.queue.poll(); // remove item from queue

                    MediaEntry entry = download.getEntry();
                    DownloadService.queue.remove(download.getItemId());
                    IntentUtils.broadcastPreloadStopped(service, entry);

                    if (DownloadService.queue != null && DownloadService.queue.size() > 0) {
                        service.requestNextDownload(); // start next download
                    }

                    if (DownloadService.queue.size() == 0) {
                        service.stopSelf();
                    }

                    service.updateNotification();
                }
            }
        }
    }

}
