/*
 * UI-thread runnable that passes the activity's current channel list to the subscribed-channels
 * fragment. If that fragment is not present or is of another type, nothing happens.
 */
package com.zenveria.android.ui.activity;

import android.support.v4.app.Fragment;

import com.zenveria.android.ui.fragment.NotificationSubscribedChannelsFragment;
import com.zenveria.android.video.escomedytv.R;

/**
 * Update the subscribed channels in the fragment.
 * 
 */
class SubscribedChannelsUpdater implements Runnable {
    final NotificationSubscribedChannelsActivity activity;

    /**
     * Constructor.
     * 
     * @param activity
     *            the activity holding the fragment.
     */
    SubscribedChannelsUpdater(NotificationSubscribedChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Fragment fragment =
                activity.getSupportFragmentManager().findFragmentById(R.id.subscribed_channels_fragment);
        // The instanceof check also covers a null result from the fragment manager.
        if (fragment instanceof NotificationSubscribedChannelsFragment) {
            ((NotificationSubscribedChannelsFragment) fragment)
                    .updateSubscribedChannels(activity.channels);
        }
    }
}
