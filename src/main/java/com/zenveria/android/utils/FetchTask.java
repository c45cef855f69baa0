/*
 * Wraps a FetchCallable in a FutureTask and registers itself as the LoadFuture's running future
 * when constructed. When the task ends, whether by completion, failure or cancellation, done()
 * passes the last result stored in the LoadFuture to the handler's onEvicted. It then stores that
 * result as the quick result and clears the future.
 */
package com.zenveria.android.utils;

import com.zenveria.android.analytics.Logger;

import java.util.concurrent.FutureTask;

class FetchTask extends FutureTask {

	final AsyncFetcher loader;
	private final Object key;
	private final KeyedResultHandler listener;
	private final LoadFuture manager;

	public FetchTask(AsyncFetcher loader, Object key, QuickCacheable[] items, KeyedResultHandler listener, LoadFuture manager) {
		super(new FetchCallable(loader, items, key, manager, listener));
		this.loader = loader;
		this.key = key;
		this.listener = listener;
		this.manager = manager;
		manager.setFuture(this);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		Logger.createDefault().logInfo("FetchingTask.cancel()");
		return super.cancel(mayInterruptIfRunning);
	}

	@Override
	protected void done() {
		LoadResult finalFetchResult = manager.getResult();
		listener.onEvicted(key, finalFetchResult);
		// Finally, we're done.
		manager.setQuickResult(finalFetchResult);
		manager.setFuture(null);
	}
}
