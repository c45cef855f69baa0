package com.zenveria.android.utils;

/**
 * An interface representing a request that might load something asynchronously.
 */
public interface ImageRequest<T> {

    /**
     * Load the item and notify {@code callback} when complete.
     */
    void load(ValueLoadCallback<T> callback);

    /**
     * Called by AsyncDrawable.refresh while a load may still be pending.
     */
    void cancel();
}
