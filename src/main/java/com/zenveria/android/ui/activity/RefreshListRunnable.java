/*
 * Can be run from any thread; it forwards to NotifyAdapterRunnable on the UI thread, where the
 * adapter must be updated.
 */
package com.zenveria.android.ui.activity;

final class RefreshListRunnable implements Runnable {

    final MediaCollectionActivity activity;

    RefreshListRunnable(MediaCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // refresh the adapter on the UI thread
        activity.runOnUiThread(new NotifyAdapterRunnable(this));
    }

}
