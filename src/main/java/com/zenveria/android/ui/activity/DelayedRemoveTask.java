/*
 * Timer task for an unbound user's removal that, on the timer thread and in this order, syncs the
 * channel subscription, selects the default user, then registers the activity for events.
 */
package com.zenveria.android.ui.activity;

import java.util.TimerTask;

import com.zenveria.android.pieces.UserName;

class DelayedRemoveTask extends TimerTask
{
	final ChannelRemoveClickListener owner;

	DelayedRemoveTask(ChannelRemoveClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		this.owner.activity.syncChannelSubscription();
		this.owner.activity.selectUser(UserName.DEFAULT_USER);
		this.owner.activity.registerForEvents();
	}
}
