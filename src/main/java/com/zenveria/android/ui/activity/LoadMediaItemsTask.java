/*
 * Builds the collection screen's list: it reads the collection's item ids from the database, loads
 * each item, adds it to activity.items and wraps it as a MediaItem. It then hands the wrapped list
 * to the UI thread via UpdateAdapterRunnable.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.ui.useritem.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

final class LoadMediaItemsTask implements Runnable {

    final MediaCollectionActivity activity;

    LoadMediaItemsTask(MediaCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<ItemId> itemIds = Zenveria.getDatabase().findItemIds(activity.collectionId);
        List<MediaItem> items = new ArrayList<MediaItem>(itemIds.size());
        for (ItemId id : itemIds) {
            try {
                AbstractItem item = activity.downloader.loadItem(id);
                activity.items.add(item);
                items.add(MediaItem.fromElement(item));
            } catch (ItemNotFoundException ex) {
                MediaCollectionActivity.logger.logException(ex);
            }
        }
        activity.runOnUiThread(new UpdateAdapterRunnable(this, items));
    }
}
