package com.zenveria.android.utils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A Future that also keeps the latest result and passes new results on to a listener.
 */
public class LoadFuture<V, S> implements Future {

    private volatile Future<LoadResult<V, S>> future;
    private volatile LoadResult<V, S> result;
    private volatile LoadResult<V, S> quickResult;
    private volatile ResultListener<V, S> listener;

    void setFuture(Future<LoadResult<V, S>> future) {
        this.future = future;
    }

    /**
     * Keeps the old result when the new one failed and the old one has no error. The listener is
     * read under the lock but called after it, so callbacks never run while this monitor is held.
     */
    void setResult(LoadResult<V, S> result) {
        ResultListener<V, S> listener;
        synchronized (this) {
            listener = this.listener;
            if (this.result != null && !result.isSuccessful() && this.result.getError() == null) {
                //don't overwrite a valid old result with a new failed result
            } else
                this.result = result;                    
        }
        // The listener gets the new result even when it was not stored above.
        if (listener != null)
            listener.onResult(result);
    }

    final void setQuickResult(LoadResult<V, S> result) {
        ResultListener<V, S> listener;
        synchronized (this) {
            listener = this.listener;
            quickResult = result;
        }
        if (listener != null)
            listener.onQuickResult(result);
    }

    /**
     * Get the latest result without waiting.
     */
    public LoadResult<V, S> getResult() {
        return result;
    }

    /**
     * Wait up to the given time for the underlying future, or return the latest result if there is none.
     */
    public LoadResult<V, S> getResultTimed(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Read the volatile field once, so the null check and get() use the same future.
        Future<LoadResult<V, S>> future = this.future;
        return future != null ? future.get(timeout, unit) : result;
    }

    /**
     * Wait for the underlying future, or return the latest result if there is none.
     */
    public LoadResult<V, S> getResultBlocking() throws InterruptedException, ExecutionException {
        Future<LoadResult<V, S>> future = this.future;
        return future != null ? future.get() : result;
    }

    /**
     * Get the value of the result if one was returned.
     * If an exception occurs then this will return null.
     */
    public V getValue() {
        // Blocks until done. Any failure, including interruption, comes back as null, so null does
        // not mean the load ran and returned nothing.
        try {
            LoadResult<V, S> result = getResultBlocking();
            return result != null ? result.getValue() : null;
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        Future<LoadResult<V, S>> future = this.future;
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return getResultBlocking();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return getResultTimed(timeout, unit);
    }

    @Override
    public boolean isCancelled() {
        Future<LoadResult<V, S>> future = this.future;
        return future != null && future.isCancelled();
    }

    @Override
    public boolean isDone() {
        Future<LoadResult<V, S>> future = this.future;
        // With no future set, this counts as done and the stored result is final.
        return future == null || future.isDone();
    }

    /**
     * A new listener gets the stored result at once. When a quick result exists, that one is sent
     * to both onResult and onQuickResult, and the full result is not replayed. Callbacks run
     * outside the lock.
     */
    public LoadFuture<V, S> setListener(ResultListener<V, S> newListener) {
        LoadResult<V, S> result = null;
        boolean notifyQuick = false;
        //do this in a sync block, then break out
        synchronized (this) {
            listener = newListener;
            if (newListener != null) {
                if (quickResult != null) {
                    result = quickResult;
                    notifyQuick = true;
                }
                else if (this.result != null)
                    result = this.result;
            }
        }
        if (result != null) {
            newListener.onResult(result);
            if (notifyQuick)
                newListener.onQuickResult(result);
        }
        return this;
    }
}
