/*
 * Shows a long toast on the episode screen saying the episode could not be removed and asking the
 * user to verify the connection.
 */
package com.zenveria.android.ui.activity;

import android.widget.Toast;

import com.zenveria.android.video.escomedytv.R;

final class ShowRemoveErrorRunnable implements Runnable {

    final EpisodeShowActivity activity;

    ShowRemoveErrorRunnable(EpisodeShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, R.string.couldnt_remove_episode_verify_internet, Toast.LENGTH_LONG).show();
    }
}
