/*
 * Compares the "slug" extra of each broadcast with this channel's slug and reloads the items
 * asynchronously only when they match.
 */
package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the items when a broadcast names this channel's slug.
 */
class SlugChangeReceiver extends BroadcastReceiver {

    final ChannelActivity channel;

    SlugChangeReceiver(ChannelActivity channelActivity) {
        channel = channelActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String slug = intent.getExtras().getString("slug");
        // equals is called on channel.slug, so an absent extra gives false and no reload.
        if (channel.slug.equals(slug)) {
            channel.loadItemsAsync(false);
        }
    }
}
