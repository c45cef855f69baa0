/*
 * Runs on the UI handler after LoadEpisodeTask finishes, calling refreshEpisode whether or not an
 * item was found.
 */
package com.zenveria.android.ui.activity;

final class RefreshAfterLoadRunnable implements Runnable {

    final LoadEpisodeTask task;

    RefreshAfterLoadRunnable(LoadEpisodeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.refreshEpisode();
    }
}
