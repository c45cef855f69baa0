package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Episode;

import java.util.TimerTask;

/**
 * Has the activity erase the cache entry of the player's current episode. The episode is cast to
 * Asset for the lookup.
 */
final class EraseCurrentEntryTask extends TimerTask {

    final EraseBadFileClickListener clickListener;

    EraseCurrentEntryTask(EraseBadFileClickListener clickListener) {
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
