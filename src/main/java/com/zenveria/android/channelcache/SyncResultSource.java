/*
 * Pairs a boolean-returning sync request with access to a ChannelSyncResult.
 */
package com.zenveria.android.channelcache;

public interface SyncResultSource {

	public boolean requestSync(boolean waitingForLock);
	public ChannelSyncResult getResult();
}
