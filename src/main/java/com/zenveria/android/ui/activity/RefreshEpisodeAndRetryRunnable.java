/*
 * Calls refreshEpisode on the episode screen and afterwards sends empty message 7 to the UI
 * handler.
 */
package com.zenveria.android.ui.activity;

final class RefreshEpisodeAndRetryRunnable implements Runnable {

    final EpisodeShowActivity activity;

    RefreshEpisodeAndRetryRunnable(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshEpisode();
        activity.uiHandler.sendEmptyMessage(7);
    }
}
