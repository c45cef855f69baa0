/*
 * Receives the progress of a browse and answers yes-or-no questions on which channels, items and
 * paths to show or replace.
 */
package com.zenveria.android.ui;

import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ItemId;

public interface BrowseListener {
    void onStart();

    void onMessage(String msg);

    boolean shouldShowChannel(ChannelId ch);

    boolean shouldShowItem(ItemId id);

    boolean shouldReplace(String path, String network);

    void onEnd();

    void onRefresh();
}
