package com.zenveria.android.utils;

/**
 * Represents a cache with get/put functionality
 */
public interface SimpleCache<K, V> {

    /**
     * Attempt to fetch a cached entry from the cache.
     */
    public V get(K key);

    /**
     * Add an entry to the cache.
     */
    public V put(K key, V entry);

    /**
     * Clears the entire cache.
     */
    public void clear();
}
