package com.zenveria.android.ui.activity;

/**
 * Shows the login dialog for contentSource2 when executed.
 */
class ShowLoginDialogRunnable implements Runnable
{
    final ChannelActivity activity;

    ShowLoginDialogRunnable(ChannelActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.showLoginDialog(activity.contentSource2);
    }
}
