/*
 * Stores a channel's loaded element list on the tree node this callback was made for. accept
 * returns true only when the load succeeded and setElements did not throw. An exception from
 * setting is logged rather than propagated.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.enums.DataSource;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelNode;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.utils.LoadResult;
import com.zenveria.android.utils.KeyedResultHandler;

import java.util.List;

class ElementListCallback extends KeyedResultHandler<ChannelId, List<AbstractElement>, DataSource> {
    final ChannelTreeManager manager;
    final ChannelNode model;

    ElementListCallback(ChannelTreeManager manager, ChannelNode model) {
        this.manager = manager;
        this.model = model;
    }

    /**
     * key is not used; the node fixed at construction receives the value.
     */
    @Override
    protected boolean accept(ChannelId key, LoadResult<List<AbstractElement>, DataSource> result) {
        boolean resultOk = false;

        if (result.isSuccess()) {
            try {
                model.setElements(result.getValue());
                resultOk = true;
            } catch (Exception e) {
                ChannelTreeManager.LOG.logError(e);
            }
        }

        return resultOk;
    }
}
