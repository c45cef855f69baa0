/*
 * Logs a view row when a media item is launched, on the handler's worker thread. The item comes
 * from the event. Its download entry is looked up through the cache manager by the item's id. The
 * container type and playback position come from that entry; the title, user, slug and url come
 * from the item.
 */
package com.zenveria.android.analytics;

import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.event.MediaItemLaunchEvent;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.MediaEntry;

public class MediaLaunchHandler extends AsyncEventHandler<MediaItemLaunchEvent> {
    private static final Logger log = Logger.create(
            MediaLaunchHandler.class.getSimpleName(), true);
    private final MediaCacheManager downloader;

    public MediaLaunchHandler(MediaCacheManager downloader) {
        this.downloader = downloader;
    }

    @Override
    protected void handle(MediaItemLaunchEvent event) {
        AbstractItem item = event.getMediaItem();
        // The entry is found by the item's id, so the position logged is the one stored with the
        // downloaded entry.
        MediaEntry entry = downloader.findEntry(ItemId.ofItem(item));
        String logRow =
                new LogBuilder().withTime().withField("title", item.title)
                        .withField("event", "view")
                        .withField("user", item.getAppContext())
                        .withField("slug", item.slug)
                        .withField("url", item.getUrl(false))
                        .withField("container", entry.getContainerType().name())
                        .withField("position", String.valueOf(entry.getPosition()))
                        .withField("fromDownloader",
                                String.valueOf(event.isLastLaunch())).build();
        log.logInfo(logRow);
    }
}
