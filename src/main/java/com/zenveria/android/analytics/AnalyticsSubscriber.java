/*
 * Otto bus subscriber that turns four event types into analytics log rows. Each @Subscribe method
 * only hands the event to its handler. That handler queues the event on its own single worker
 * thread, so the bus caller does not wait for item loading or database writes. Events of one type
 * are logged in the order they were received. The four handlers are built once, in the
 * constructor, and serve every later event.
 */
package com.zenveria.android.analytics;

import com.squareup.otto.Subscribe;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.event.MediaEntryEvent;
import com.zenveria.android.event.MediaItemLaunchEvent;

public class AnalyticsSubscriber {
    private DownloadingHandler downloadingHandler;
    private MediaLaunchHandler mediaLaunchHandler;
    private RemoveItemHandler removeItemHandler;
    private ClearDownloaderHandler clearHandler;

    public AnalyticsSubscriber(Zenveria zenveria,
                               MediaCacheManager downloader) {
        // Creating this handler registers a connectivity receiver on zenveria.
        downloadingHandler = new DownloadingHandler(zenveria, downloader);
        mediaLaunchHandler = new MediaLaunchHandler(downloader);
        removeItemHandler = new RemoveItemHandler(downloader);
        clearHandler = new ClearDownloaderHandler();
    }

    @Subscribe
    public void onClearDownloaderEvent(ClearDownloaderEvent event) {
        clearHandler.dispatch(event);
    }

    @Subscribe
    public void onDownloadingEvent(DownloadingEvent event) {
        downloadingHandler.dispatch(event);
    }

    @Subscribe
    public void onMediaLaunchEvent(MediaItemLaunchEvent event) {
        mediaLaunchHandler.dispatch(event);
    }

    /**
     * Any MediaEntryEvent that reaches this method is logged by RemoveItemHandler as an item
     * removal.
     */
    @Subscribe
    public void onRemoveItemEvent(MediaEntryEvent event) {
        removeItemHandler.dispatch(event);
    }
}
