/*
 * Collapses the episode screen's supporting items list and sets the toggle to the arrowcircleright
 * drawable, undoing what ShowDownloadIconRunnable does.
 */
package com.zenveria.android.ui.activity;

import android.view.View;

import com.zenveria.android.video.escomedytv.R;

final class HideDownloadIconRunnable implements Runnable {

    final EpisodeShowActivity activity;

    HideDownloadIconRunnable(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.supportingItemsList.setVisibility(View.GONE);
        activity.supportingItemsToggle.setImageResource(R.drawable.arrowcircleright);
    }
}
