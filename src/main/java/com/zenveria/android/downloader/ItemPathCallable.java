/*
 * Supplies an item's URL from getUrl(true) as the path for a new media entry.
 * MediaCacheManager.openItem passes it to getOrCreateEntry, which calls it only when it must
 * create the entry.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.pieces.AbstractItem;

import java.util.concurrent.Callable;

class ItemPathCallable implements Callable<String> {

    final MediaCacheManager manager;
    final AbstractItem item;

    ItemPathCallable(MediaCacheManager manager, AbstractItem item) {
        this.manager = manager;
        this.item = item;
    }

    public String getTitle() {
        return item.getUrl(true);
    }

    @Override
    public String call() {
        String result = getTitle();
        return result;
    }
}
