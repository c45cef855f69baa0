/*
 * Holders implement recycle, and the shared listener calls it on scrapped views.
 */
package com.zenveria.android.ui.useritem;

import android.widget.AbsListView;

public interface Recyclable {

    public static AbsListView.RecyclerListener recycleListener = new ScrapHeapListener();

    void recycle();
}
