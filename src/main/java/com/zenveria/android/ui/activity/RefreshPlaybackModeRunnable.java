package com.zenveria.android.ui.activity;

/**
 * Refreshes the channel activity's playback mode when run.
 */
class RefreshPlaybackModeRunnable implements Runnable
{
	final ChannelActivity activity;

	RefreshPlaybackModeRunnable(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		this.activity.refreshPlaybackMode();
	}
}
