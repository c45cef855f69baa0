/*
 * Carries a channel id together with the outcome of syncing that channel. Both are fixed at
 * construction and can be read only through toString.
 */
package com.zenveria.android.event;

import com.zenveria.android.channelcache.ChannelSyncResult;
import com.zenveria.android.model.ChannelId;

public class ChannelSyncResultEvent extends BaseEvent {

    private final ChannelId channelId;
    private final ChannelSyncResult result;

    public ChannelSyncResultEvent(ChannelId channelId, ChannelSyncResult result) {
        this.channelId = channelId;
        this.result = result;
    }
    
    @Override
    public String toString() {
        return "ChannelSyncResultEvent[channelId=" + channelId + ",result=" + result + "]";
    }
    
}
