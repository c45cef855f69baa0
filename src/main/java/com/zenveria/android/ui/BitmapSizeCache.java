package com.zenveria.android.ui;

import android.graphics.Bitmap;

import com.zenveria.android.utils.ImageKey;

/**
 * BitmapSizeCache
 * 
 * LRU cache for images whose size is the byte count of the Android bitmaps
 * 
 */
class BitmapSizeCache extends android.support.v4.util.LruCache<ImageKey, Bitmap> {
  final DrawableManager owner;

  /**
   * @param cacheSizeInBytes
   */
  BitmapSizeCache(DrawableManager dm, int cacheSizeInBytes) {
    // The capacity passed in is a byte count, such as DrawableManager's cacheSize.
    super(cacheSizeInBytes);
    owner = dm;
  }

  /**
   * bitmapSize
   * 
   * @return the byte count of the bitmap, at least 1
   */
  protected int bitmapSize(ImageKey key, Bitmap value) {
    // A zero or negative byte count is reported as 1, so every entry has a positive size.
    final int sizeOf = value.getByteCount();
    return sizeOf > 0 ? sizeOf : 1;
  }

  @Override
  protected int sizeOf(ImageKey key, Bitmap value) {
    return bitmapSize(key, value);
  }
}
