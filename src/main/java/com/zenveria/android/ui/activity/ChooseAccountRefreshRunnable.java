package com.zenveria.android.ui.activity;

/**
 * Calls refreshUserList when run. Its body matches ChooseAccountReloadRunnable.
 */
class ChooseAccountRefreshRunnable implements Runnable
{
    final ChooseAccountActivity activity;

    ChooseAccountRefreshRunnable(ChooseAccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.refreshUserList();
    }
}
