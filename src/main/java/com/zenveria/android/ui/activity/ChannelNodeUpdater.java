/*
 * Listener that, when a channel node changes, recounts the items the channel activity already
 * holds and reposts them. It holds the activity's itemsLock throughout, so the item list cannot be
 * swapped mid-update.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelNode;
import com.zenveria.android.model.ChannelNodeListener;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.ui.useritem.model.BaseItem;

import java.util.List;

class ChannelNodeUpdater implements ChannelNodeListener {

    final ChannelActivity channel;

    ChannelNodeUpdater(ChannelActivity channelActivity) {
        channel = channelActivity;
    }

    @Override
    public void onChannelNodeUpdated(ChannelId cid, ChannelNode cn) {
        // Nothing changes when no items are loaded yet or when the node's ancestor path to this
        // channel has only one entry.
        List<ChannelNode> path = cn.ancestorPath(channel.getChannelId());
        synchronized (channel.itemsLock) {
            List<BaseItem> items = channel.items;
            if ((items != null) && (items.size() > 0)) {
                if (path.size() > 1) {
                    MediaFilter filter = channel.getFilterModel();
                    // Items are reposted with the current filter only when updateItemCounts
                    // reports a change.
                    if (channel.updateItemCounts(items, filter)) {
                        channel.postItems(items, filter, false, null);
                    }
                }
            }
        }
    }
}
