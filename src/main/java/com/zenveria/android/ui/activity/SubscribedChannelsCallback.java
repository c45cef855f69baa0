package com.zenveria.android.ui.activity;

import com.zenveria.android.model.ItemKey;

/**
 * A callback when a channel has loaded.
 * 
 */
public interface SubscribedChannelsCallback {

    /**
     * Called when a channel is loaded.
     * @param channel the newly loaded channel.
     */
    void onChannelsLoaded(ItemKey channel);

}
