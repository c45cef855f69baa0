/*
 * Reloads the channel at immediate priority, blocking until the result arrives, and only then
 * stops the browsing fragment's refresh indicator.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.utils.Priority;

class ChannelSyncRunnable implements Runnable
{
    final ChannelActivity activity;

    ChannelSyncRunnable(ChannelActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.channelTreeManager.requestChannel(activity.channelId, Priority.IMMEDIATE).getResult();
        activity.browsingFragment.stopRefreshing();
    }
}
