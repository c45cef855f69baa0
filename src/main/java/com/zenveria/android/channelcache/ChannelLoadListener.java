/*
 * Passes each finished channel sync to the tree manager, which may preload the media elements.
 * Results without parent channel data are ignored, so nothing is downloaded for them.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.model.ChannelData;
import com.zenveria.android.model.ChannelId;

class ChannelLoadListener implements ChannelSyncListener {

    final ChannelTreeManager manager;

    ChannelLoadListener(ChannelTreeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChannelSynced(ChannelId channelId, ChannelSyncResult result) {
        ChannelData data = result.getParent();

        if (data != null) {
            manager.downloadMediaElements(channelId, data, result.getElements()); //checks null
        }
    }
}
