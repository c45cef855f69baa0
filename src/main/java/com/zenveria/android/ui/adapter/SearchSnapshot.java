/*
 * Holds a result list and the query it belongs to; the filter reuses the list for that query or
 * narrows it for any query extending it.
 */
package com.zenveria.android.ui.adapter;

import com.zenveria.android.ui.useritem.model.BaseItem;

import java.util.List;

final class SearchSnapshot {

    final List<? extends BaseItem> items;
    final String query;

    /** Constructor */
    SearchSnapshot(List<? extends BaseItem> items, String query) {
        this.items = items;
        this.query = query;
    }
}
