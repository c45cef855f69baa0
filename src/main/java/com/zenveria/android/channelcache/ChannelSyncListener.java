/*
 * Callback that receives a channel's sync result, including results that carry an error.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.model.ChannelId;

public interface ChannelSyncListener {
	public void onChannelSynced(ChannelId channelId, ChannelSyncResult result);
}
