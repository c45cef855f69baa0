/*
 * Loads a value for a key from an ordered list of sources, reading the leading sources that report
 * themselves as quick caches on the calling thread and handing the remaining sources to a
 * FetchTask on a shared background executor. Every attempt goes through loadSafely, which turns
 * exceptions into a LoadResult. Quick results are recorded on the LoadFuture that is returned to
 * the caller. The callback sees each quick result and can end the search by returning true.
 * Subclasses supply load and may override onLoaded.
 */
package com.zenveria.android.utils;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AsyncFetcher<K, V, S extends QuickCacheable> {
	
	/**
	 * Returns the index of the first source that is not a quick cache, -1 when the callback
	 * accepted a quick result, -2 when a quick load failed with InterruptedException, or
	 * sources.length when every source was quick and none was accepted. For example, sources
	 * [quick, quick, slow] with no acceptance return 2.
	 */
	private int findFirstSlowSource(K key, KeyedResultHandler<K, V, S> callback, S[] sources, LoadFuture<V, S> future) {
		for (int i = 0; i < sources.length; i++) {
			S source = sources[i];
			if (!source.isQuickCache()) {
				return i;
			}
			LoadResult<V, S> result = loadSafely(key, source);
			future.setQuickResult(result);
			if (callback.accept(key, result)) {
				return -1;
			}
			// An interruption ends the search instead of moving on to the next source.
			if (result.getException() instanceof InterruptedException) {
				return -2;
			}
		}
		return sources.length;
	}
	
	@SuppressWarnings("unchecked")
	public static <K, V, S> KeyedResultHandler<K, V, S> noOpCallback() {
		return (KeyedResultHandler<K, V, S>) LoaderHolder.noOpLoader;
	}
	
	/**
	 * The pool has one thread and is shared by every fetcher instance, so background fetches from
	 * all subclasses run one after another.
	 */
	protected static final Executor asyncExecutor = Executors.newFixedThreadPool(1, AppUtils.newNamedThreadFactory("[Zenveria.asyncFetcher-{0}]"));
	
	protected void onLoaded(K key, S source, V value) {
	}
	
	private void fetchInBackground(K key, KeyedResultHandler<K, V, S> callback, S[] sources, int startOffset, LoadFuture<V, S> future) {
		// Only the sources from startOffset to the end are passed, so the task never repeats the
		// quick caches already tried.
		asyncExecutor.execute(new FetchTask(this, key, Arrays.copyOfRange(sources, startOffset, sources.length), callback, future));
	}
	
	/**
	 * Quick caches are read synchronously only when awaitQuickCaches is true. Otherwise every
	 * source, quick or not, is handed to the background task starting at index 0.
	 */
	public LoadFuture<V, S> fetch(K key, KeyedResultHandler<K, V, S> callback, boolean awaitQuickCaches, S... sources) {
		if (sources == null || sources.length == 0) {
			throw new IllegalArgumentException("sources");
		}
		LoadFuture<V, S> future = new LoadFuture<V, S>();
		if (awaitQuickCaches) {
			// fast load sources
			int offset = findFirstSlowSource(key, callback, sources, future);
			// Only a real index starts a background fetch. The values -1, -2 and sources.length
			// all end the fetch here, passing future.getResult() to the callback's onEvicted.
			if (offset >= 0 && offset < sources.length) {
				fetchInBackground(key, callback, sources, offset, future);
			} else {
				callback.onEvicted(key, future.getResult());
			}
		} else {
			fetchInBackground(key, callback, sources, 0, future);
		}
		return future;
	}
	
	public LoadFuture<V, S> fetch(K key, S... sources) {
		// Uses the no-op callback and reads quick caches before going to the background.
		return fetch(key, AsyncFetcher.<K, V, S>noOpCallback(), true, sources);
	}
	
	/**
	 * onLoaded runs only after load succeeds. An exception from either load or onLoaded yields a
	 * result that carries the exception instead of a value.
	 */
	protected final LoadResult<V, S> loadSafely(K key, S source) {
		try {
			V value = load(key, source);
			onLoaded(key, source, value);
			return new LoadResult<V, S>(source, value);
		} catch (Exception e) {
			return new LoadResult<V, S>(source, e);
		}
	}
	
	protected abstract V load(K key, S source);
}
