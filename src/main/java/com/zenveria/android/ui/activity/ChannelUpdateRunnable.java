/*
 * Runnable that records a position, swaps the channel adapter's items, then optionally delivers a
 * follow-up message and refreshes the channel tree.
 */
package com.zenveria.android.ui.activity;

import android.os.Message;

import java.util.List;

class ChannelUpdateRunnable implements Runnable {

    final ChannelActivity channel;
    final int position;
    final List items;
    final Message message;
    final boolean refresh;

    ChannelUpdateRunnable(ChannelActivity channelActivity, int position, List items, Message message, boolean refresh) {
        channel = channelActivity;
        this.position = position;
        this.items = items;
        this.message = message;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        channel.valueHolder.setValue(position);
        // The adapter gets its new list before notifyDataSetChanged, so the views rebuild from it;
        // message 2 is only queued in between, not handled inline.
        channel.itemsAdapter.setItems(items);
        channel.messageHandler.sendEmptyMessage(2);
        channel.itemsAdapter.notifyDataSetChanged();
        if (message != null)
            message.sendToTarget();
        // The tree refresh runs last, after the adapter already shows the new items.
        if (refresh)
            channel.channelTreeManager.refreshChannel(channel.getChannelId());
    }
}
