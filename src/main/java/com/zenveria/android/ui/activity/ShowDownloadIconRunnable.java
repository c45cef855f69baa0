/*
 * Expands the episode screen's supporting items list and sets the toggle to the arrowcircledown
 * drawable; HideDownloadIconRunnable reverses both changes.
 */
package com.zenveria.android.ui.activity;

import android.view.View;

import com.zenveria.android.video.escomedytv.R;

final class ShowDownloadIconRunnable implements Runnable {

    final EpisodeShowActivity activity;

    ShowDownloadIconRunnable(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.supportingItemsList.setVisibility(View.VISIBLE);
        activity.supportingItemsToggle.setImageResource(R.drawable.arrowcircledown);
    }
}
