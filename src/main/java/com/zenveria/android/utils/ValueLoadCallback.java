package com.zenveria.android.utils;

/**
 * Callback when the object is loaded
 */
public interface ValueLoadCallback<T> {

    /**
     * Called when object is loaded, or {@code null}
     */
    void onLoaded(T value);
}
