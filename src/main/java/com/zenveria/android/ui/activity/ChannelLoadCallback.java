/*
 * Result handler for a channel item load. accept turns a successful list of elements into items
 * for the channel activity. onEvicted shows the action bar unless a pending episode was restored,
 * then clears the activity's loader reference. The loaded flag is the only state carried from
 * accept to onEvicted.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.enums.DataSource;
import com.zenveria.android.errors.TransferIOException;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.ui.useritem.model.BaseItem;
import com.zenveria.android.utils.LoadResult;
import com.zenveria.android.utils.KeyedResultHandler;

import java.util.List;

class ChannelLoadCallback extends KeyedResultHandler<ChannelId, List<AbstractElement>, DataSource> {
    
    final ChannelActivity channel;
    
    /**
     * Set when restorePendingEpisode succeeds in accept and never cleared, so no later result can
     * bring the action bar back on eviction.
     */
    private boolean loaded;

    ChannelLoadCallback(ChannelActivity channelActivity) {
        channel = channelActivity;
    }

    @Override
    public boolean accept(ChannelId key, LoadResult<List<AbstractElement>, DataSource> result) {
        boolean accepted;
        if (result.isSuccess()) {
            if (channel.restorePendingEpisode()) {
                loaded = true;
            }
            List<AbstractElement> items = result.getValue();
            List<BaseItem> channelItems = BaseItem.fromElements(items);
            channel.applyItems(channelItems, false, null);
            accepted = true;
        } else {
            Exception x = result.getError();
            // Null errors and interruptions are neither logged nor reported. Any other error is
            // logged. Message 9 goes to the handler only when the failure came from the network
            // and is not a TransferIOException.
            if ((x != null) && !(x instanceof InterruptedException)) {
                ChannelActivity.log.logError(x);
                if (result.getSource() == DataSource.NETWORK) {
                    if (!(x instanceof TransferIOException)) {
                        channel.messageHandler.sendEmptyMessage(9);
                    }
                }
            }
            // Failed results are rejected whatever the error.
            accepted = false;
        }
        return accepted;
    }

    @Override
    public void onEvicted(ChannelId key, LoadResult<List<AbstractElement>, DataSource> value) {
        // Nothing restored yet: show the action bar
        if (!loaded) {
            channel.runOnUiThread(new ChannelLoadDoneRunnable(this));
        }
        // Cleared on every eviction, whether or not the action bar is shown.
        channel.channelLoader = null;
    }
}
