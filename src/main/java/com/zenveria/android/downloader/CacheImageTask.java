/*
 * Background job that fills an image store from a cached media file. It hashes the URL into a key
 * and does nothing if the store already holds that key. Otherwise it opens the cached entry named
 * "/" plus the key, decodes it as a bitmap capped at 2048 by 2048, and saves the bitmap under the
 * same key. MediaCacheManager supplies the store, media storage, settings and bitmap loader, and
 * queues this task on its one-thread image executor through cacheEntryFile.
 */
package com.zenveria.android.downloader;

import android.graphics.Bitmap;

import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.errors.MissingFileException;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.utils.EntryCache;
import com.zenveria.android.utils.ImageStore;
import com.zenveria.android.utils.Md5Utils;

import java.io.IOException;

class CacheImageTask implements Runnable {

    final MediaCacheManager manager;
    final MediaEntry entry;
    final String url;

    CacheImageTask(MediaCacheManager manager, MediaEntry entry, String url) {
        this.manager = manager;
        this.entry = entry;
        this.url = url;
    }

    @Override
    public void run() {
        MediaStoreType type = entry.getStoreType();
        // The MD5 hex of the URL is both the image-store key and the file name looked up in the
        // entry cache, so one URL always maps to one stored image.
        String key = Md5Utils.md5Hex(url);

        ImageStore imageStore = manager.getStore(type);
        boolean has = imageStore.hasImage(key);
        if (!has) {
            EntryCache cache = manager.storage.getMediaStore(type);
            String path = "/" + key;
            CachedEntry fetched;
            try {
                fetched = cache.getEntry(entry, path);
            } catch (MissingFileException ex) {
                MediaCacheManager.LOG.logException(ex);
                // A missing file is logged and leaves fetched null, so nothing is decoded or
                // stored.
                fetched = null;
            }
            boolean fullySourced = null != fetched;
            if (fullySourced && manager.settings.getSettingsValue() != null) {
                Bitmap bitmap = manager.imageLoader.loadBitmap(fetched, 2048, 2048);
                // The settings value is checked again after decoding, so a value that became null
                // while the bitmap loaded still stops the store.
                if (manager.settings.getSettingsValue() != null && null != bitmap) {
                    try {
                        imageStore.storeImage(key, bitmap);
                    } catch (IOException ex) {
                        MediaCacheManager.LOG.logError(ex);
                    }
                }
            }
        }
    }
}
