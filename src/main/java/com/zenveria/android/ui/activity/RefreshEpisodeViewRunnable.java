package com.zenveria.android.ui.activity;

/**
 * Runnable whose only action is calling the activity's getMustPurchaseMessage.
 */
final class RefreshEpisodeViewRunnable implements Runnable {

    final EpisodeShowActivity activity;

    RefreshEpisodeViewRunnable(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getMustPurchaseMessage();
    }
}
