/*
 * Timer task that acts only when the running player is playing this screen's episode. It then
 * posts PlayerUpdateRunnable with the service, so the UI thread schedules a pause.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlayerManagerService;

import java.util.TimerTask;

final class PlaybackCheckTask extends TimerTask {

    final EpisodeShowActivity activity;

    PlaybackCheckTask(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayerManagerService service = Zenveria.requirePlayerService();
        // Any other state, including a different episode, does nothing.
        if (Zenveria.isPlayerRunning() && service.isPlaying() && activity.episode.equals(service.getEpisode())) {
            activity.uiHandler.post(new PlayerUpdateRunnable(this, service));
        }
    }
}
