package com.zenveria.android.ui.activity;

/**
 * Reloads the channel tree on the channel activity when run.
 */
class ChannelRefreshRunnable2 implements Runnable
{
	final ChannelActivity activity;

	ChannelRefreshRunnable2(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		this.activity.loadChannelsTree();
	}
}
