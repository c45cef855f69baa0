/*
 * Timer task that evicts one channel's cached sync result from the owner's channelResults. It runs
 * under owner.lock, so it cannot interleave with the callable's insert.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.model.ChannelId;

import java.util.TimerTask;

final class ChannelSyncCleanupTask extends TimerTask {
	
	final ChannelSyncManager owner;
	private final ChannelId channelId;
	
	ChannelSyncCleanupTask(ChannelSyncManager owner, ChannelId channelId) {
		this.owner = owner;
		this.channelId = channelId;
	}

	public void run() {
		synchronized (owner.lock) {
			owner.channelResults.remove(channelId);
		}
	}
}
