/*
 * Loads a single Channel for the async fetcher from the source it is asked for. The database is
 * read by channel id, and the network path runs a blocking sync at immediate priority.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.utils.AsyncFetcher;
import com.zenveria.android.utils.Priority;

public class ChannelLoader extends AsyncFetcher<ChannelId, Channel, DataSource> {

    private static final String UNSUPPORTED_CHANNEL_DATASOURCE = "Unsupported source";
    final ChannelTreeManager manager;

    ChannelLoader(ChannelTreeManager manager) {
        this.manager = manager;
    }

    @Override
    protected Channel load(ChannelId channelId, DataSource source) {
        Channel element = null;
        switch (source) {
            // CACHE loads nothing here, so the fetcher gets a null Channel for it.
            case CACHE:
                break;
            case DATABASE:
                element = Zenveria.getDatabase().getChannel(channelId);
                break;
            case NETWORK:
                // getFetcher starts a sync manager if none is running, and getResult may block
                // until the sync completes.
                element = manager.getFetcher().requestSync(channelId, Priority.IMMEDIATE).getResult().getRoot();
                break;
            default:
                throw new IllegalArgumentException(UNSUPPORTED_CHANNEL_DATASOURCE);
        }
        return element;
    }
}
