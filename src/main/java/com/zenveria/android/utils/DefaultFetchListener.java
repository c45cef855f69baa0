/*
 * Default result handler that accepts only successful results, which ends the fetch loop, and
 * ignores eviction.
 */
package com.zenveria.android.utils;

final class DefaultFetchListener extends KeyedResultHandler<Object, Object, Object> {
	@Override
	public boolean accept(Object key, LoadResult<Object, Object> result) {
		return result.isSuccessful();
	}
	@Override
	public void onEvicted(Object key, LoadResult<Object, Object> result) {
		// NOP -- nothing to do
	}
}
