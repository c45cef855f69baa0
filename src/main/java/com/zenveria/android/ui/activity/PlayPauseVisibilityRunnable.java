/*
 * Decides whether the floating play/pause container is visible. It is shown and bound only when
 * the player is running, holds an episode, and startup is not done. Every other case hides it, and
 * nothing happens when the layout lacks the view.
 */
package com.zenveria.android.ui.activity;

import android.view.View;

import com.zenveria.android.Zenveria;
import com.zenveria.android.video.escomedytv.R;

class PlayPauseVisibilityRunnable implements Runnable {

    final BasePlayerActivity activity;

    PlayPauseVisibilityRunnable(BasePlayerActivity a) {
        this.activity = a;
    }

    public void run() {
        View container = activity.findViewById(R.id.floatingPlayPauseContainer);

        if (container != null) {
            // The running check comes first, so requirePlayerService is only called while the
            // player runs.
            if (Zenveria.isPlayerRunning() && Zenveria.requirePlayerService().hasEpisode()) {
                if (Zenveria.startupDone) {
                    container.setVisibility(View.GONE);
                } else {
                    container.setVisibility(View.VISIBLE);
                    // Controls are bound only on the visible path, after the container is shown.
                    activity.bindFloatingPlayPause();
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }
}
