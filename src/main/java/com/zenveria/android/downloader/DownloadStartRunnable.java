/*
 * Handles one request to queue an item on the download service. It loads the item and stops if the
 * item is missing, can't download assets or isn't a supported type. It then checks the URL and
 * queue state before touching entries. An existing entry is queued unless it was erased, or marked
 * succeeded if it is already downloaded. A missing entry is created from the URL through
 * StringCallable. These steps, and the notification and idle-check refresh, run only when the
 * session service check returns non-null.
 */
package com.zenveria.android.downloader;

import android.text.TextUtils;

import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.MediaEntry;

class DownloadStartRunnable implements Runnable
{
    final DownloadService service;
    final ItemId itemId;
    final boolean isForced;
    final boolean forceSecondary;

    DownloadStartRunnable(DownloadService service, ItemId itemId, boolean isForced, boolean forceSecondary)
    {
        this.service = service;
        this.itemId = itemId;
        this.isForced = isForced;
        this.forceSecondary = forceSecondary;
    }
    @Override
    public void run()
    {
        AbstractItem item;
        try
        {
            item = service.mediaEntries.loadItem(itemId);
        }
        catch (ItemNotFoundException e)
        {
            DownloadService.log.logException(e);
            return;
        }

        // Both conditions must hold, so a supported item that can't download its asset is ignored
        // without logging.
        if (!item.canDownloadAsset() || !item.isSupportedItemType()) return;

        String url = item.getUrl(true);
        // Goes on only with a non-empty URL. A request that isn't forced also needs the item to be
        // absent from the queue. A forced request is dropped when that item is the task currently
        // running.
        if (!TextUtils.isEmpty(url) && (isForced || !DownloadService.queue.contains(itemId))
          && (!isForced || DownloadService.currentTask == null || !DownloadService.currentTask.getItemId().equals(itemId)))
        {
            if (service.sessionManager.checkServiceStatus() != null)
            {
                MediaEntry entry = service.mediaEntries.findEntry(itemId);
                if (entry != null)
                {
                    // An erased entry is left alone unless forceSecondary is set.
                    if (!entry.hasStatus(MediaEntry.DownloadStatus.ERASED) || forceSecondary)
                    {
                        if (!entry.isDownloaded())
                        {
                            service.updateQueueForEntry(entry, isForced);
                        }
                        else
                        {
                            // The content is already complete, so no queueing is needed and only
                            // the status is corrected.
                            entry.setStatus(MediaEntry.DownloadStatus.SUCCEEDED);
                        }
                    }
                }
                else {
                    try
                    {
                        entry = service.mediaEntries.getOrCreateEntry(itemId, new StringCallable(this, url), true);
                        service.updateQueueForEntry(entry, isForced);
                    }
                    catch (ItemNotFoundException e)
                    {
                        DownloadService.log.logException(e);
                    }
                }
                service.updateNotification();
                service.startIdleCheck();
            }
        }
    }
}
