/*
 * AsyncTask that looks up and applies the channel's items off the UI thread. Back on the UI thread
 * it either sends message 9 to the handler when refreshing, or restores the pending episode.
 */
package com.zenveria.android.ui.activity;

import android.os.AsyncTask;

import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.ui.useritem.model.BaseItem;

import java.util.List;

class ChannelLoadTask extends AsyncTask<Void, Void, Boolean> {

    final ChannelActivity channel;
    final boolean refresh;

    ChannelLoadTask(ChannelActivity channelActivity, boolean refreshItems) {
        channel = channelActivity;
        refresh = refreshItems;
    }

    /**
     * The Boolean from doInBackground is ignored; only the refresh flag chosen at construction
     * picks the follow-up.
     */
    protected void handleResult(Boolean result) {
        if (refresh) {
            channel.messageHandler.sendEmptyMessage(9);
        } else {
            channel.restorePendingEpisode();
        }
    }

    @Override
    protected Boolean doInBackground(Void... ignored) {
        List<AbstractElement> items = channel.lookupItems(channel.contentSourceName2, channel.slug, channel.activeUsername);
        // Returns null without applying when cancelled. A cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so handleResult is skipped then.
        return !isCancelled() ? channel.applyItems(BaseItem.fromElements(items), false, null) : null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }
}
