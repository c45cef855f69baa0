/*
 * Relays data-set change and invalidation events to the wrapping SectionedListAdapter, so that
 * adapter notifies its own observers in turn.
 */
package com.zenveria.android.ui.adapter;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {
	final SectionedListAdapter adapter;

	AdapterDataObserver(SectionedListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		adapter.notifyDataSetInvalidated();
	}
}
