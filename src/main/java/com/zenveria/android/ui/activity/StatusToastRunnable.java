/*
 * Shows a long toast on the splash activity announcing the online or offline state carried by a
 * status event. It creates a Toast, so it must run on a thread with a Looper, normally the UI
 * thread.
 */
package com.zenveria.android.ui.activity;

import android.widget.Toast;

import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.video.escomedytv.R;

class StatusToastRunnable implements Runnable
{
    final StatusEvent event;
    final SplashActivity activity;
    StatusToastRunnable(SplashActivity activity, StatusEvent event)
    {
        this.activity = activity;
        this.event = event;
    }
    @Override
    public void run()
    {
        // Any event that does not report online shows the offline message.
        if (event.isOnline())
            Toast.makeText(activity, R.string.status_online, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(activity, R.string.status_offline, Toast.LENGTH_LONG).show();
    }
}
