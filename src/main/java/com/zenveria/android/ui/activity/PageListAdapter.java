/*
 * Adapter for the page strip whose items are the activity's page paths. Count and items are read
 * from the live list on every call, so replacing the list changes what the strip shows.
 */
package com.zenveria.android.ui.activity;

import android.view.LayoutInflater;

import com.zenveria.android.ui.adapter.FixedFactoryAdapter;
import com.zenveria.android.ui.useritem.ItemRenderer;

class PageListAdapter extends FixedFactoryAdapter {

    final MmpmViewerActivity activity;

    PageListAdapter(MmpmViewerActivity mmpmViewerActivity, ItemRenderer pageFactory,
            LayoutInflater thisLayoutInflater) {
        super(pageFactory, thisLayoutInflater);
        activity = mmpmViewerActivity;
    }

    public String getPageText(int index) {
        return activity.pagePaths.get(index);
    }

    @Override
    public int getCount() {
        return activity.pagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return getPageText(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so items are told apart only by position.
        return 0;
    }
}
