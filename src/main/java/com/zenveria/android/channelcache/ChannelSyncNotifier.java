/*
 * Runnable that captures a listener, a channel id and a result, and delivers them in a single
 * onChannelSynced call when run. This lets the callback be posted to whichever thread executes it.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.model.ChannelId;

class ChannelSyncNotifier implements Runnable {
	
	final ChannelSyncManager owner;
	final ChannelSyncListener listener;
	final ChannelId channelId;
	final ChannelSyncResult result;

	ChannelSyncNotifier(ChannelSyncManager owner, ChannelSyncListener listener, ChannelId channelId, ChannelSyncResult result) {
		this.owner = owner;
		this.listener = listener;
		this.channelId = channelId;
		this.result = result;
	}
	
    public void run() {
        listener.onChannelSynced(channelId, result);
	}
}
