/*
 * Starts playback of one episode when a Timer fires. The episode is first stored on the activity
 * as loadingEpisode, and the activity's intent referrer is passed to the player service. The
 * service is then told to restart the episode when playNow is true, or to play it otherwise.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.pieces.Episode;

import java.util.TimerTask;

class DelayedPlayTask extends TimerTask {
    /*package*/final BasePlayerActivity activity;
    /*package*/final boolean playNow;
    /*package*/final Episode episode;

    DelayedPlayTask(BasePlayerActivity a, Episode e, boolean b) {
        this.activity = a;
        this.episode = e;
        this.playNow = b;
    }

    public void run() {
        // The loading dialog shows this episode while the service prepares it.
        activity.loadingEpisode = episode;
        PlayerManagerService player = Zenveria.requirePlayerService();
        player.setReferrer(activity.getIntentReferrer());
        // playNow picks restartEpisode; false uses playEpisode instead.
        if (playNow) {
            player.restartEpisode(episode);
        } else {
            player.playEpisode(episode);
        }
    }
}
