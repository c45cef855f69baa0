/*
 * Store callback that posts an EraseEntryRunnable for each non-null media entry, so the deletion
 * runs on a background thread rather than the notifying one.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.MediaEntry;

class MediaEntryListener implements com.zenveria.android.database.store.MediaEntryListener {
	
	final ChannelSyncManager owner;
	
	MediaEntryListener(ChannelSyncManager owner) {
		this.owner = owner;
	}

	@Override
	public void onMediaEntry(MediaEntry newValue) {
		if (newValue != null) {
	    	Zenveria.postBackground(new EraseEntryRunnable(this, newValue));
		}
	}

}
