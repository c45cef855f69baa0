/*
 * Runnable that decodes one page of the viewer and stores the bitmap in the activity's bitmap
 * cache under its page index.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;

/**
 * Decodes the page with the given index and caches the bitmap.
 * 
 */
class ThumbnailCacheRunnable implements Runnable {

    final MmpmViewerActivity activity;

    final int pageIndex;

    ThumbnailCacheRunnable(final MmpmViewerActivity mmpmViewerActivity, final int index) {
        activity = mmpmViewerActivity;
        pageIndex = index;
    }

    @Override
    public void run() {
        final Bitmap bitmap =
                activity.decodePage(pageIndex);
        // A failed decode is not cached; android.util.LruCache.put throws on a null value.
        if (bitmap == null) {
            return;
        }
        activity.bitmapCache.put(pageIndex, bitmap);
    }
}
