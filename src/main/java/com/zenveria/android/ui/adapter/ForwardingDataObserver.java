/*
 * Relays change and invalidation events from the adapter wrapped by an ExtraItemsAdapter to that
 * adapter's own observers, so the combined list refreshes when the wrapped data changes.
 */
package com.zenveria.android.ui.adapter;

import android.database.DataSetObserver;

class ForwardingDataObserver extends DataSetObserver {

    final ExtraItemsAdapter owner;

    /** Constructor */
    ForwardingDataObserver(ExtraItemsAdapter owner) {
        super();
        this.owner = owner;
    }

    /** {@inheritDoc}. */
    @Override public void onChanged() {
        owner.notifyDataSetChanged();
    }

    /** {@inheritDoc}. */
    @Override public void onInvalidated() {
        owner.notifyDataSetInvalidated();
    }
}
