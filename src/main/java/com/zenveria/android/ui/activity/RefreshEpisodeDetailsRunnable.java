package com.zenveria.android.ui.activity;

/**
 * Runnable whose only action is calling the activity's refreshEpisode.
 */
final class RefreshEpisodeDetailsRunnable implements Runnable {

    final EpisodeShowActivity activity;

    RefreshEpisodeDetailsRunnable(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshEpisode();
    }
}
