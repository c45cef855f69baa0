package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LruCache of page bitmaps keyed by page index.
 * 
 */
class PageBitmapCache extends LruCache {

    PageBitmapCache(MmpmViewerActivity mmpmViewerActivity, int percents) {
        // This is the LruCache maximum size. Because sizeOf returns bytes, it is counted in bytes,
        // whatever the parameter name says.
        super(percents);
        activity = mmpmViewerActivity;
    }

    final MmpmViewerActivity activity;

    /**
     * Counts bytes. For example, a 100x100 ARGB_8888 page costs 40000.
     */
    protected int sizeOfBitmap(Integer pageIndex, Bitmap bitmap) {
        // The cache size will be measured in bytes
        return bitmap.getByteCount();
    }

    @Override
    protected int sizeOf(Object pageIndex, Object bitmap) {
        // The cache is a raw type, so keys must be Integer and values Bitmap, or this cast throws.
        return sizeOfBitmap((Integer) pageIndex, (Bitmap) bitmap);
    }
}
