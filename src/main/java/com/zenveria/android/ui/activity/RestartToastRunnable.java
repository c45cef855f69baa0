/*
 * Shows a long toast with the restart_app_mcode string, using the channel activity held by the
 * parent ChannelRestartRunnable as the toast's context.
 */
package com.zenveria.android.ui.activity;

import android.widget.Toast;

import com.zenveria.android.video.escomedytv.R;

class RestartToastRunnable implements Runnable {

    final ChannelRestartRunnable parent;

    RestartToastRunnable(ChannelRestartRunnable parentRunnable) {
        parent = parentRunnable;
    }

    @Override
    public void run() {
        Toast.makeText(parent.channel, R.string.restart_app_mcode,
                Toast.LENGTH_LONG).show();
    }
}
