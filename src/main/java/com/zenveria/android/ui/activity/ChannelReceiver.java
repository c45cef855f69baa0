package com.zenveria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast this receiver is registered for makes the channel activity refresh its item
 * list.
 */
class ChannelReceiver extends BroadcastReceiver
{
	final ChannelActivity activity;

	ChannelReceiver(ChannelActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.activity.refreshItems();
	}
}
