/*
 * AsyncFetcher calls load once per source, and onLoaded then updates the owner's bitmapCache and
 * timestamps. Both are guarded by owner.lock, which BitmapCacheValidator also takes to read
 * timestamps.
 */
package com.zenveria.android.ui;

import android.graphics.Bitmap;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.ImageSource;
import com.zenveria.android.utils.AsyncFetcher;

/**
 * Loads the bitmap of a request from the memory cache, the file system or the
 * network. Bitmaps loaded from the file system or the network are put into the
 * memory cache; failed network loads are timestamped.
 */
@Deprecated
class ImageSourceLoader
        extends
        AsyncFetcher<ImageRequestSource, Bitmap, ImageSource> {

    final DrawableManager owner;

    ImageSourceLoader(DrawableManager owner) {
        this.owner = owner;
    }

    @Override
    protected Bitmap load(ImageRequestSource request,
                                    ImageSource source) {
        Bitmap b = null;
        // A source outside the three handled leaves b null.
        switch (source) {
            case CACHE:
                synchronized (owner.lock) {
                    b = owner.bitmapCache.get(request.getKey());
                }
                break;
            case FILESYSTEM:
                b = DrawableManager.decodeFile(request.getFile(), false);
                break;
            case NETWORK:
                // When offline the network attempt is skipped and null is returned, so onLoaded
                // records a failure timestamp just as for a failed fetch.
                if (!Zenveria.isOffline())
                    b = DrawableManager.fetchBitmap(request.getKey(),
                            request.getFile().getAbsolutePath());
                break;
            default:
                break;
        }
        return b;
    }

    @Override
    protected void onLoaded(ImageRequestSource request, ImageSource source,
                               Bitmap bitmap) {
        if (bitmap != null) {
            // Cache hits are not put back, since they came from bitmapCache already.
            if (source == ImageSource.FILESYSTEM
                    || source == ImageSource.NETWORK) {
                synchronized (owner.lock) {
                    owner.bitmapCache.put(request.getKey(), bitmap);
                }
            }
        } else {
            // Only network misses are timestamped. BitmapCacheValidator then accepts the missing
            // result for an hour: a failure at time T is accepted until T plus 3,600,000 ms.
            if (source == ImageSource.NETWORK)
                synchronized (owner.lock) {
                    owner.timestamps.put(request.getKey(),
                            System.currentTimeMillis());
                }
        }
    }
}
