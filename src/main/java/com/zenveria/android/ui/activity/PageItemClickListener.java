/*
 * Click listener for the thumbnail strip that treats the clicked position as a page index and asks
 * the activity to show that page.
 */
package com.zenveria.android.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class PageItemClickListener implements AdapterView.OnItemClickListener {
    final MmpmViewerActivity activity;

    PageItemClickListener(MmpmViewerActivity mmpmViewerActivity) {
        activity = mmpmViewerActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
            activity.setPage(position);
    }
}
