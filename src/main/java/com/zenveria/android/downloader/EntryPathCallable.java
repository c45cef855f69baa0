/*
 * Supplies an asset's URL, taken from getUrl(true), as the path for a new media entry when
 * MediaCacheManager.findEntry asks the downloader.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.pieces.Asset;

import java.util.concurrent.Callable;

final class EntryPathCallable implements Callable<String> {

    final Asset item;

    EntryPathCallable(Asset item) {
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
