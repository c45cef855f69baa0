package com.zenveria.android.utils;

/**
 * Callback when the object is loaded
 */
public interface LoadCallback2<T> {

    /**
     * Called when object is loaded, or {@code null}
     */
    void onLoaded(T value);
}
