/*
 * Runnable handed to the channel loading task that finds the item id for the activity's channel
 * and tries to open it through the downloader.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ItemId;

class ItemLookupRunnable implements Runnable
{
	final ChannelLoadRunnable owner;

	ItemLookupRunnable(ChannelLoadRunnable owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		ItemId itemId = Zenveria.getDatabase().findItemIdByChannel(this.owner.activity.channelId);

		// A missing item id or a failed open shows the action bar through the UI thread; a
		// successful open cancels the transition animation.
		if ((itemId == null) || (!this.owner.activity.downloader.openItem(this.owner.activity, itemId)))
			this.owner.activity.runOnUiThread(new ShowActionBarRunnable(this));
		else
			this.owner.activity.overridePendingTransition(0, 0);
	}
}
