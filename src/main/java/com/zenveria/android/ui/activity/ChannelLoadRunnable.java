/*
 * Starts loading a channel from the channel activity: marks autostart done, uses the channel title
 * as the loading text, and runs a loading dialog task carrying an ItemLookupRunnable; a list view
 * hint of "none" then finishes the activity.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.pieces.Channel;

class ChannelLoadRunnable implements Runnable
{
	final ChannelActivity activity;
	final Channel item;

	ChannelLoadRunnable(ChannelActivity activity, Channel item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run()
	{
		this.activity.autostartDone = true;
		this.activity.loadingText = this.item.title;
		this.activity.loadingDialogTask = new ChannelLoadingDialogTask(this.activity, this.item.slug, new ItemLookupRunnable(this), true);
		this.activity.loadingDialogTask.execute(new Void[0]);

		if ("none".equals(this.item.getListViewHint()))
			this.activity.finish();
	}
}
