/*
 * Calls recycle on a scrapped row's tag when that tag is Recyclable; other tags are ignored.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;
import android.widget.AbsListView;

final class ScrapHeapListener implements AbsListView.RecyclerListener {

    @Override
    public void onMovedToScrapHeap(View v) {
        Object tag = v.getTag();
        if (tag instanceof Recyclable) {
            ((Recyclable)tag).recycle();
        }
    }
}
