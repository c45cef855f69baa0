package com.zenveria.android.ui.activity;

/**
 * Calls refreshUserList when run. Its body matches ChooseAccountRefreshRunnable.
 */
class ChooseAccountReloadRunnable implements Runnable
{
    final ChooseAccountActivity activity;

    ChooseAccountReloadRunnable(ChooseAccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.refreshUserList();
    }
}
