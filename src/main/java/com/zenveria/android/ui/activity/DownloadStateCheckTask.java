/*
 * Timer task that saves the activity's current episode off the UI thread and asks for a refresh
 * when saving fails.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Episode;

import java.util.TimerTask;

final class DownloadStateCheckTask extends TimerTask {

    final EpisodeShowActivity activity;

    DownloadStateCheckTask(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!ContentSource.saveEpisode((Episode) activity.episode)) {
            activity.postRefresh();
        }
        // The episode-removed broadcast goes out whether or not the save succeeded.
        activity.sendBroadcast(Zenveria.episodeRemovedIntent);
    }
}
