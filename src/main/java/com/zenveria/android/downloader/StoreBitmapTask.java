/*
 * Background job queued by MediaCacheManager.cacheImage. It saves a bitmap into the chosen image
 * store under the MD5 hex of its key, unless that hash is already stored.
 */
package com.zenveria.android.downloader;

import android.graphics.Bitmap;

import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.utils.ImageStore;
import com.zenveria.android.utils.Md5Utils;

import java.io.IOException;

class StoreBitmapTask implements Runnable {

    final MediaCacheManager manager;
    final String key;
    final MediaStoreType store;
    final Bitmap bitmap;

    StoreBitmapTask(MediaCacheManager manager, String key, MediaStoreType store,
                    Bitmap bitmap) {
        this.manager = manager;
        this.key = key;
        this.store = store;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        // Callers pass raw keys and the hash is taken here. CacheImageTask hashes URLs the same
        // way, so the same string in the same store names the same slot.
        String hash = Md5Utils.md5Hex(key);
        ImageStore imageStore = manager.getStore(store);
        boolean has = imageStore.hasImage(hash);
        if (!has && null != bitmap) {
            try {
                imageStore.storeImage(hash, bitmap);
            } catch (IOException ex) {
                // A failed write is logged and dropped without a retry.
                MediaCacheManager.LOG.logError(ex);
            }
        }
    }
}
