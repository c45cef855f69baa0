/*
 * Tells the collection screen's items adapter that its data changed; RefreshListRunnable runs it
 * on the UI thread.
 */
package com.zenveria.android.ui.activity;

final class NotifyAdapterRunnable implements Runnable {

    final RefreshListRunnable task;

    NotifyAdapterRunnable(RefreshListRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.itemsAdapter.notifyDataSetChanged();
    }
}
