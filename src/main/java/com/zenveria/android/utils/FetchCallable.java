/*
 * Tries each item in turn through the loader for one key and publishes every result to the
 * LoadFuture. It stops at the first result the handler accepts, or at one whose error is an
 * InterruptedException. It returns the last result tried, or null when there are no items.
 */
package com.zenveria.android.utils;

import java.util.concurrent.Callable;

class FetchCallable implements Callable {
	final AsyncFetcher loader;
	final QuickCacheable[] items;
	final Object key;
	final LoadFuture manager;
	final KeyedResultHandler listener;

	FetchCallable(AsyncFetcher loader, QuickCacheable[] items, Object key, LoadFuture manager, KeyedResultHandler listener) {
		this.loader = loader;
		this.items = items;
		this.key = key;
		this.manager = manager;
		this.listener = listener;
	}

	public LoadResult fetchItems() {
		LoadResult fetchResult = null;
		for (QuickCacheable item : items) {
			fetchResult = loader.loadSafely(key, item);
			manager.setResult(fetchResult);
			if (listener.accept(key, fetchResult)||
			    fetchResult.getError() instanceof InterruptedException)
			{
				break;
			}
		}
		return fetchResult;
	}

	@Override
	public Object call() {
		return fetchItems();
	}
}
