/*
 * Runnable that calls loadChannelsTree on the channel activity each time it is run.
 */
package com.zenveria.android.ui.activity;

class LoadChannelsTreeRunnable implements Runnable
{
	final ChannelActivity activity;

	LoadChannelsTreeRunnable(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		this.activity.loadChannelsTree();
	}
}
