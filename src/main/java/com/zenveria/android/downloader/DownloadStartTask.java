/*
 * Background job posted by MediaCacheManager.startDownload. It publishes a STARTED downloading
 * event for the item's media entry, then submits the item's download to the download service,
 * starting the service if needed.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.Zenveria;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.MediaEntry;

class DownloadStartTask implements Runnable {

    final MediaCacheManager manager;
    final AbstractItem item;
    final ItemId itemId;

    DownloadStartTask(MediaCacheManager manager, AbstractItem item, ItemId itemId) {
        this.manager = manager;
        this.item = item;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        // findEntry never creates an entry, so entry is null when neither the cache nor the
        // database has one.
        MediaEntry entry = manager.findEntry(ItemId.ofItem(item));
        DownloadingEvent event = new DownloadingEvent(DownloadingEvent.Status.STARTED, entry, true);
        this.manager.storage.publishEvent(event);
        Zenveria.getOrStartDownloadService().submitDownload(itemId, true, true);
    }
}
