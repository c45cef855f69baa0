/*
 * Shows the now-playing area and the media controller when the player service is running and holds
 * an episode; otherwise nothing changes.
 */
package com.zenveria.android.ui.activity;

import android.view.View;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.ui.PlayNextClickListener;
import com.zenveria.android.ui.PlayPreviousClickListener;
import com.zenveria.android.video.escomedytv.R;

final class ShowNowPlayingRunnable implements Runnable {

    final BasePlayerActivity activity;

    ShowNowPlayingRunnable(BasePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (Zenveria.isPlayerRunning()) {
            PlayerManagerService service = Zenveria.requirePlayerService();
            if (service.hasEpisode()) {
                View nowplaying = activity.findViewById(R.id.nowplaying);
                // The layout may lack the nowplaying view, in which case only the controller part
                // runs.
                if (nowplaying != null) {
                    nowplaying.setVisibility(View.VISIBLE);
                    nowplaying.requestLayout();
                }
                if (activity.mediaController != null && Zenveria.isPlayerRunning()) {
                    // The next button gets a listener only if the service finds a playable
                    // episode, and otherwise gets null; the previous button always gets one.
                    boolean hasPlayable = (null != service.findPlayableEpisode(false));
                    activity.mediaController
                            .setNavigationListeners(hasPlayable ? new PlayNextClickListener(this.activity) : null,
                                    new PlayPreviousClickListener(this.activity));
                    activity.mediaController.showController();
                }
            }
        }
    }
}
