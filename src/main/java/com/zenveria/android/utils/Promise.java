/*
 * Handle to a pending value that can take callbacks, block for the Result, or be cancelled.
 */
package com.zenveria.android.utils;

import java.util.concurrent.ExecutionException;

public interface Promise<V> {

    Promise<V> addListener(Callback<V> callback);

    Result<V> awaitResult() throws InterruptedException, ExecutionException;

    boolean cancel(boolean alreadyStarted);
}
