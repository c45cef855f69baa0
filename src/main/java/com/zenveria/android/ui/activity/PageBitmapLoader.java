/*
 * Background loader for page bitmaps keyed by entry, image path and target size. It first asks the
 * downloader's store for the entry's store type, then falls back to decoding the cached
 * media-store entry at the requested size. It returns null when neither source has the page.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;

import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.AbstractLoader;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.utils.MediaEntryKey;
import com.zenveria.android.utils.Md5Utils;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Loads page bitmaps, first from the media store and then from the cached entry.
 * 
 */
class PageBitmapLoader extends AbstractLoader<MediaEntryKey, Bitmap> {
    final MmpmViewerActivity activity;

    PageBitmapLoader(MmpmViewerActivity mmpmViewerActivity, Executor pageDecodeBackgroundExecutor,
            Executor mainThreadExecutor) {
        super(pageDecodeBackgroundExecutor, mainThreadExecutor);
        activity = mmpmViewerActivity;
    }

    @Override
    protected Bitmap load(MediaEntryKey key) throws IOException {
        final int w = key.getWidth();
        final int h = key.getHeight();
        final MediaEntry entry = key.getEntry();
        final MediaStoreType storeType = entry.getStoreType();
        // Both the store and the cached entry are keyed by the MD5 hex of the image path.
        final String md5 = Md5Utils.md5Hex(key.getImage());
        Bitmap bitmap =
                activity.downloader.getStore(storeType).loadBitmap(md5, w, h);
        if (bitmap == null) {
            // The cached entry is looked up under the same hash with a leading slash.
            final CachedEntry cachedEntry =
                    BasePlayerActivity.zenveriaEvents.getMediaStore(storeType).getEntry(entry, "/"
                            + md5);
            if (cachedEntry == null) {
                bitmap = null;
            } else {
                // Decodes a sampled bitmap for the requested width and height.
                bitmap = DrawableManager.decodeSampled(cachedEntry, w, h, 2);
            }
        }
        return bitmap;
    }
}
