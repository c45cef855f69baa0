/*
 * Holds a sync result that is already available. getResult returns it without waiting, and
 * requestSync reports false because there is nothing to cancel.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.model.ChannelId;

class CompletedChannelFuture implements SyncResultSource {
    private final ChannelId channelId;
    private final ChannelSyncResult result;

    @Override
    public ChannelSyncResult getResult() {
        return result;
    }

    @Override
    public boolean requestSync(boolean mayInterrupt) {
        return false;
    }

    public CompletedChannelFuture(ChannelId channelId, ChannelSyncResult result) {
        this.channelId = channelId;
        this.result = result;
    }
}
