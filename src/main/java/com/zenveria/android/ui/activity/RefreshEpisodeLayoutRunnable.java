package com.zenveria.android.ui.activity;

/**
 * Runnable whose only action is calling the activity's refreshEpisode.
 */
final class RefreshEpisodeLayoutRunnable implements Runnable {

    final EpisodeShowActivity activity;

    RefreshEpisodeLayoutRunnable(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshEpisode();
    }
}
