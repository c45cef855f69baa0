/*
 * Callback that receives a channel id together with its ChannelNode after that node is updated.
 */
package com.zenveria.android.model;

public interface ChannelNodeListener {

    void onChannelNodeUpdated(ChannelId channel, ChannelNode node);
}
