/*
 * Logs an action row when a download entry is removed, on the handler's worker thread. The item is
 * reloaded by the entry's item id to get its title and url. The user, slug, container and position
 * come from the entry itself.
 */
package com.zenveria.android.analytics;

import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.event.MediaEntryEvent;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.MediaEntry;

public class RemoveItemHandler extends AsyncEventHandler<MediaEntryEvent> {
    private static final Logger log = Logger.create(
            RemoveItemHandler.class.getSimpleName(), true);
    private final MediaCacheManager downloader;

    public RemoveItemHandler(MediaCacheManager downloader) {
        this.downloader = downloader;
    }

    @Override
    protected void handle(MediaEntryEvent event) {
        AbstractItem item = null;
        MediaEntry entry = event.getEntry();
        try {
            item = downloader.loadItem(entry.getItemId());
        } catch (ItemNotFoundException e) {
            // A missing item is recorded as an exception and leaves item null, so no removal row
            // is written.
            log.logException(e);
        }
        if (item != null) {
            // Fields appear in call order, so the row begins with type=action, and the time
            // follows the title and user.
            String logRow = new LogBuilder().withField("type", "action")
                    .withField("title", item.title)
                    .withField("user", entry.user)
                    .withTime()
                    .withField("event", "remove_item_from_downloader")
                    .withField("slug", entry.slug)
                    .withField("url", item.getUrl(true))
                    .withField("container", entry.getContainerType().name())
                    .withField("position", String.valueOf(entry.getPosition()))
                    .build();
            log.logInfo(logRow);
        }
    }
}
