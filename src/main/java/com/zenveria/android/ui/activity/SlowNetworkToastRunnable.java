/*
 * Shows a long toast saying playback uses a slow network and background updates and image
 * downloads stop.
 */
package com.zenveria.android.ui.activity;

import android.widget.Toast;

class SlowNetworkToastRunnable implements Runnable {
    final SlowNetworkReceiver receiver;

    SlowNetworkToastRunnable(SlowNetworkReceiver r) {
        this.receiver = r;
    }

    @Override
    public void run() {
        Toast.makeText(receiver.activity,
                "Playing from slow network. Stopping background update and image downloads.", Toast.LENGTH_LONG).show();
    }
}
