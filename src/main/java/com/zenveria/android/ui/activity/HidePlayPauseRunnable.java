/*
 * Sets the floating play/pause container to GONE. Nothing happens when the layout has no such
 * view.
 */
package com.zenveria.android.ui.activity;

import android.view.View;

import com.zenveria.android.video.escomedytv.R;

class HidePlayPauseRunnable implements Runnable {

    final BasePlayerActivity activity;

    HidePlayPauseRunnable(BasePlayerActivity a) {
        this.activity = a;
    }

    public void run() {
        View elem = activity.findViewById(R.id.floatingPlayPauseContainer);
        if (elem != null) {
            elem.setVisibility(View.GONE);
        }
    }
}
