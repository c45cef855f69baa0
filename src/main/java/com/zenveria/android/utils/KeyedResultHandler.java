package com.zenveria.android.utils;

/**
 * Handles the logic for processing a new result for a key.
 */
public abstract class KeyedResultHandler<K, V, S> {

    /**
     * Handle a result for the given key.
     */
    protected abstract boolean accept(K key, LoadResult<V, S> result);

    /**
     * Override to be notified about a result for the given key.
     */
    protected void onEvicted(K key, LoadResult<V, S> result) {
        //by default do nothing
    }
}
