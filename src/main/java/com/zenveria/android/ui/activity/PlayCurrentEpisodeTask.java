package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Episode;

import java.util.TimerTask;

/**
 * Passes the cache entry for the player's current episode to the activity. The episode is cast to
 * Asset for the lookup.
 */
final class PlayCurrentEpisodeTask extends TimerTask {

    final EraseBadFileClickListener clickListener;

    PlayCurrentEpisodeTask(EraseBadFileClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        Episode episode = Zenveria.requirePlayerService().getEpisode();
        // If the player has no episode, nothing is handed on.
        if (episode != null) {
            clickListener.activity.eraseEntry(MediaCacheManager.findEntry((Asset) episode));
        }
    }
}
