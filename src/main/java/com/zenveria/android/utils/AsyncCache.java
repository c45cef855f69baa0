package com.zenveria.android.utils;

/**
 * A cache that does lookups/reads/etc asynchronously
 */
public interface AsyncCache<K, V> {

    Promise<V> load(K key, Priority priority);

    /**
     * Same key as load but takes no priority.
     */
    Promise<V> peek(K key);
}
