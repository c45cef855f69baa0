/*
 * Runnable that defers one of two checks on a channel to the channel activity: a true flag runs
 * verifyChannelData, a false one verifyChannelCredentials.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.pieces.Channel;

class ChannelActionRunnable implements Runnable
{
	final ChannelActivity activity;
	final boolean flag;
	final Channel item;

	ChannelActionRunnable(ChannelActivity activity, boolean flag, Channel item)
	{
		this.activity = activity;
		this.flag = flag;
		this.item = item;
	}

	@Override
	public void run()
	{
		if (flag)
			this.activity.verifyChannelData(this.item);
		else
			this.activity.verifyChannelCredentials(this.item);
	}
}
