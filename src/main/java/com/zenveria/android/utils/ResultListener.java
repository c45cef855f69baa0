package com.zenveria.android.utils;

/**
 * Provide callbacks when a {@link LoadFuture#result} is set.
 */
public interface ResultListener<V, S> {

    /**
     * Called when a result in set.
     */
    void onResult(LoadResult<V, S> result);

    /**
     * Called when a quick result is set.
     */
    void onQuickResult(LoadResult<V, S> result);
}
