/*
 * Background job that deletes one media entry from the media store chosen by the entry's cache
 * key. It does nothing if no store matches, and a MissingFileException is logged rather than
 * propagated.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.Zenveria;
import com.zenveria.android.errors.MissingFileException;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.EntryCache;

class EraseEntryRunnable implements Runnable {
	
	final MediaEntryListener owner;
	final MediaEntry entry;

	EraseEntryRunnable(MediaEntryListener owner, MediaEntry entry) {
		this.owner = owner;
		this.entry = entry;
	}
	
	public void run() {
		EntryCache cache = Zenveria.getInstance().getMediaStore(entry.getCacheKey());
		if (cache != null) {
			try {
				cache.deleteEntry(entry);
			} catch(MissingFileException ex) {
				ChannelSyncManager.log.logErrorWithCause("Can't erase media entry", ex);
			}
		}
	}

}
