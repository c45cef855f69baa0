/*
 * Hides the now-playing view by setting it to GONE, then hides the media controller. Each step is
 * skipped when its view or controller is null.
 */
package com.zenveria.android.ui.activity;

import android.view.View;

import com.zenveria.android.video.escomedytv.R;

class HideNowPlayingRunnable implements Runnable {

    final BasePlayerActivity activity;

    HideNowPlayingRunnable(BasePlayerActivity a) {
        this.activity = a;
    }

    public void run() {
        View container = activity.findViewById(R.id.nowplaying);
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        if (activity.mediaController != null) {
            activity.mediaController.hideController();
        }
    }
}
