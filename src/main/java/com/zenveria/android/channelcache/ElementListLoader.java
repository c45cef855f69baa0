package com.zenveria.android.channelcache;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.utils.AsyncFetcher;
import com.zenveria.android.utils.Priority;

import java.util.List;

public class ElementListLoader extends AsyncFetcher<ChannelId, List<AbstractElement>, DataSource> {

    private static final String UNSUPPORTED_CHANNEL_DATASOURCE = "Unsupported source";
    final ChannelTreeManager manager;


    ElementListLoader(ChannelTreeManager manager) {
        this.manager = manager;
    }

    /**
     * DATABASE reads the memory cache first and loads from the database on a miss.
     * NETWORK blocks on an immediate-priority sync. It reads the fetcher field directly instead of
     * calling getFetcher, so a sync manager must already exist.
     */
    @Override
    protected List<AbstractElement> load(ChannelId channelId, DataSource source) {
        List<AbstractElement> elements = null;
        switch (source) {
            case CACHE:
                elements = Zenveria.memoryCache.getByChannel(channelId);
                break;
            case DATABASE:
                elements = Zenveria.memoryCache.fetch(channelId.toItemId());
                break;
            case NETWORK:
                elements = manager.fetcher.requestSync(channelId, Priority.IMMEDIATE).getResult().getElements();
                break;
            default:
                throw new IllegalArgumentException(UNSUPPORTED_CHANNEL_DATASOURCE);
        }
        return elements;
    }
}
