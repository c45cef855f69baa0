/*
 * Timer task that, on the timer's thread, syncs the channel's subscription, finishes the channel
 * activity and then starts the content source bindings screen for the source's slug with
 * "__root__".
 */
package com.zenveria.android.ui.activity;

import java.util.TimerTask;

import com.zenveria.android.pieces.ContentSource;

class ChannelExitTask extends TimerTask {

    final ChannelActivity channel;
    final ContentSource source;

    ChannelExitTask(ChannelActivity channelActivity, ContentSource srcToCleanup) {
        channel = channelActivity;
        source = srcToCleanup;
    }

    @Override
    public void run() {
        channel.syncChannelSubscription();
        channel.finish();
        channel.startActivity(ContentSourcesBindingsActivity.createIntent(channel, source.slug, "__root__"));
    }
}
