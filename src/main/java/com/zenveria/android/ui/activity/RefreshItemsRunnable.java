package com.zenveria.android.ui.activity;

/**
 * Refreshes the channel activity's item list when run.
 */
class RefreshItemsRunnable implements Runnable
{
	final ChannelActivity activity;

	RefreshItemsRunnable(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		this.activity.refreshItems();
	}
}
