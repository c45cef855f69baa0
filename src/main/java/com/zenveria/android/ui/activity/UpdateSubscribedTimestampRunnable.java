/*
 * Wraps a call to the channel activity's updateSubscribedTimestamp in a Runnable so the call can
 * run later.
 */
package com.zenveria.android.ui.activity;

class UpdateSubscribedTimestampRunnable implements Runnable
{
    final ChannelActivity activity;

    UpdateSubscribedTimestampRunnable(ChannelActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.updateSubscribedTimestamp();
    }
}
