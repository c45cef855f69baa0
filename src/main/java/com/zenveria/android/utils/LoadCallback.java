/*
 * Told a key's Result; LoadTask calls every waiter and every loader callback.
 */
package com.zenveria.android.utils;

public interface LoadCallback<K, V> {

    public abstract void onLoaded(K key, Result<V> value);

}
