/*
 * Runnable that makes the channel activity's action bar visible, reaching the activity through its
 * ItemLookupRunnable and that runnable's ChannelLoadRunnable.
 */
package com.zenveria.android.ui.activity;

class ShowActionBarRunnable implements Runnable
{
	final ItemLookupRunnable owner;

	ShowActionBarRunnable(ItemLookupRunnable owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		this.owner.owner.activity.setActionBarVisible(true);
	}
}
