/*
 * UI-thread end of LoadMediaItemsTask that installs the loaded items in the adapter and redraws
 * the list. When an options menu exists, it calls onOptionsMenuClosed and then
 * onPrepareOptionsMenu on it, in that order.
 */
package com.zenveria.android.ui.activity;

import java.util.List;

final class UpdateAdapterRunnable implements Runnable {

    final LoadMediaItemsTask task;
    final List items;

    UpdateAdapterRunnable(LoadMediaItemsTask task, List items) {
        this.task = task;
        this.items = items;
    }

    @Override
    public void run() {
        task.activity.itemsAdapter.setItems(items);
        task.activity.itemsAdapter.notifyDataSetChanged();
        if (task.activity.optionsMenu != null) {
            task.activity.onOptionsMenuClosed(task.activity.optionsMenu);
            task.activity.onPrepareOptionsMenu(task.activity.optionsMenu);
        }
    }
}
