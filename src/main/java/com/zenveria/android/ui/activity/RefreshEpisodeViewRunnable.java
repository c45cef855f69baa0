package com.zenveria.android.ui.activity;

/**
 * Runnable whose only action is calling the activity's refreshEpisode.
 */
final class RefreshEpisodeViewRunnable implements Runnable {

    final EpisodeShowActivity activity;

    RefreshEpisodeViewRunnable(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshEpisode();
    }
}
