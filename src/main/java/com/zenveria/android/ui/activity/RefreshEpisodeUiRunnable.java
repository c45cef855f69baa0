package com.zenveria.android.ui.activity;

/**
 * Runnable whose only action is calling the activity's refreshEpisode.
 */
final class RefreshEpisodeUiRunnable implements Runnable {

    final EpisodeShowActivity activity;

    RefreshEpisodeUiRunnable(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshEpisode();
    }
}
