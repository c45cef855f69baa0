package com.zenveria.android.ui.activity;

/**
 * Re-runs the credentials check for contentSource2 when executed.
 */
class SetDownloadContextRunnable implements Runnable
{
    final ChannelActivity activity;

    SetDownloadContextRunnable(ChannelActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.setDownloadContext(activity.contentSource2);
    }
}
