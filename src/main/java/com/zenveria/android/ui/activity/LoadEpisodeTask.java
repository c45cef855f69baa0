package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.errors.ItemNotSupportedException;
import com.zenveria.android.model.ItemId;

import java.util.TimerTask;

/**
 * Loads the episode for the activity's slug, checking the local cache before fetching it over the
 * connection.
 */
final class LoadEpisodeTask extends TimerTask {
    final EpisodeShowActivity activity;

    LoadEpisodeTask(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no slug, lastItem keeps its previous value, but the refresh is still posted.
        if (this.activity.slug != null) {
            // First we'd like to see if it's cached, if so use that
            try {
                this.activity.lastItem = Zenveria.getDatabase()
                        .findItem(ItemId.ofSlugs(this.activity.slug, this.activity.contentSourceId, this.activity.activeUserName));
            } catch (ItemNotSupportedException e) {
                // A stored item of an unsupported type counts as not cached.
                this.activity.lastItem = null;
            }
            if (null == this.activity.lastItem) {
                // Load the episode
                this.activity.lastItem = Zenveria.getConnectionHelper().getEpisodeInfo(this.activity.slug,
                        this.activity.contentSourceId, this.activity.activeUserName);
            }
        }
        // Posted even when both lookups return null, so the screen refreshes in every case.
        this.activity.uiHandler.post(new RefreshAfterLoadRunnable(this));
    }
}
