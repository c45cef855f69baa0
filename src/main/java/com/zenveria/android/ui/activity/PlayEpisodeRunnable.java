/*
 * UI-thread step of PlayEpisodeTask that passes the screen's episode, cast to Episode, to
 * onEpisodeChanged.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.pieces.Episode;

final class PlayEpisodeRunnable implements Runnable {

    final PlayEpisodeTask task;

    PlayEpisodeRunnable(PlayEpisodeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.onEpisodeChanged((Episode) task.activity.episode);
    }

}
