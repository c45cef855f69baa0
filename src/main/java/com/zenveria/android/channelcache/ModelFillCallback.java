/*
 * Sets a loaded Channel as the element of the tree node this callback was made for. A failed load,
 * or an exception from setElement, which is logged, makes accept return false.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.enums.DataSource;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelNode;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.utils.LoadResult;
import com.zenveria.android.utils.KeyedResultHandler;

class ModelFillCallback extends KeyedResultHandler<ChannelId, Channel, DataSource> {
    final ChannelTreeManager manager;
    final ChannelNode model;

    ModelFillCallback(ChannelTreeManager manager, ChannelNode model) {
        this.manager = manager;
        this.model = model;
    }

    /**
     * key is ignored; each instance serves exactly one node.
     */
    @Override
    protected boolean accept(ChannelId key, LoadResult<Channel, DataSource> result) {
        boolean resultOk = false;

        if (result.isSuccess()) {
            try {
                Channel value = result.getValue();
                model.setElement(value);
                resultOk = true;
            } catch (Exception e) {
                ChannelTreeManager.LOG.logError(e);
            }
        }

        return resultOk;
    }
}
