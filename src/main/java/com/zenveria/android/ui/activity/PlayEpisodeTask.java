/*
 * Timer task that starts playback of the shown episode, unless the running player is already
 * playing that same episode. Otherwise it sets the player's referrer and posts PlayEpisodeRunnable
 * to the UI handler.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlayerManagerService;

import java.util.TimerTask;

final class PlayEpisodeTask extends TimerTask {

    final EpisodeShowActivity activity;

    PlayEpisodeTask(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayerManagerService service = Zenveria.requirePlayerService();
        if (Zenveria.isPlayerRunning() && service.isPlaying() && activity.episode.equals(service.getEpisode())) {
            return;
        }
        service.setReferrer(activity.getIntentReferrer());
        activity.uiHandler.post(new PlayEpisodeRunnable(this));
    }
}
