/*
 * Handles a menu click by loading the item's metadata through the downloader, finding its parent
 * channel from that metadata's slug, content source and app context, and opening that channel from
 * the search activity.
 */
package com.zenveria.android.ui.activity;

import android.view.MenuItem;

import com.zenveria.android.Zenveria;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.utils.MediaEntryUtils;

class ChannelMenuClickListener implements MenuItem.OnMenuItemClickListener
{
	final SearchMediaActivity activity;
	final ItemId itemId;
	ChannelMenuClickListener(SearchMediaActivity activity, ItemId itemId)
	{
		this.activity = activity;
		this.itemId = itemId;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		AbstractItem mediaMeta;
		try
		{
			mediaMeta = BasePlayerActivity.zenveriaEvents.getDownloader().loadItem(itemId);
		}
		catch (ItemNotFoundException e)
		{
			// A missing item is logged and the click is reported as unhandled, so no channel is
			// opened.
			SearchMediaActivity.log.logError(e);
			return false;
		}
		
		Channel channel = Zenveria.getDatabase().getChannel(ChannelId.ofSlugs(mediaMeta.parentSlug, mediaMeta.contentSource, mediaMeta.getAppContext()));
		MediaEntryUtils.openChannel(activity, channel);
		// Returning true marks the click as consumed.
		return true;
	}
}
