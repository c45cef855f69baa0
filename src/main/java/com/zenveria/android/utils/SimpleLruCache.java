package com.zenveria.android.utils;

import android.util.LruCache;

/**
 * A small LRU cache usable as a {@link SimpleCache}. Subclasses release evicted values in
 * {@link #entryRemoved(boolean, Object, Object, Object)}.
 */
public class SimpleLruCache<K, V> extends LruCache<K, V> implements SimpleCache<K, V> {

    private static final int DEFAULT_MAX_ENTRIES = 4;

    public SimpleLruCache() {
        super(DEFAULT_MAX_ENTRIES);
    }

    @Override
    public void clear() {
        evictAll();
    }
}
