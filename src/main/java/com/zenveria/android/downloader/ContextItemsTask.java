/*
 * Runs on its own interruptible thread and queues every loading item of the session's current
 * context for download, starting a download first when none is running.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.InterruptibleThread;

import net.sqlcipher.Cursor;

/**
 * Adds all the items in the current context to the download queue.
 */
final class ContextItemsTask extends InterruptibleThread {

    final DownloadService service;

    ContextItemsTask(DownloadService service, String name) {
        super(name);
        this.service = service;
    }

    @Override
    protected void doWork() {
        ContextId context = service.sessionManager.getCurrentContext();

        // With no current context there is nothing to queue and the thread simply returns.
        if (context != null) {
            if (!service.hasCurrentTask()) {
                service.requestNextDownload(); // start a download if none is running right now
            }

            Cursor c = Zenveria.getDatabase().queryLoading(context);
            try {
                for (ItemId itemId : ItemId.fromCursor(c)) {
                    // Items already in the queue are skipped so repeated runs do not add
                    // duplicates.
                    if (!DownloadService.queue.contains(itemId)) {
                        service.submitDownload(itemId, true, false);
                    }
                }
            } finally {
                // The cursor is closed even when iteration throws; the null check guards only the
                // close.
                if (c != null) {
                    c.close();
                }
            }
        }
    }

}
