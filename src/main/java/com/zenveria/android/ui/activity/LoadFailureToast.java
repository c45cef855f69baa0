/*
 * UI-thread runnable that ChannelListLoader posts after a failed load to show a short toast about
 * the failure.
 */
package com.zenveria.android.ui.activity;

import android.widget.Toast;

import com.zenveria.android.video.escomedytv.R;

class LoadFailureToast implements Runnable {
    final ChannelListLoader task;

    LoadFailureToast(ChannelListLoader channelListLoader) {
        task = channelListLoader;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity, R.string.notification_get_list_failed,
                Toast.LENGTH_SHORT).show();
    }
}
