package com.zenveria.android.ui.activity;

/**
 * Refreshes the channel activity's playback mode when run.
 */
class ChannelReloadRunnable2 implements Runnable
{
	final ChannelActivity activity;

	ChannelReloadRunnable2(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		this.activity.refreshPlaybackMode();
	}
}
