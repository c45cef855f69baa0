/*
 * A task that writes a media entry's bookmark and duration into the episodemedia table with a
 * compiled statement.
 */
package com.zenveria.android.database.store;

import com.zenveria.android.pieces.MediaEntry;

import net.sqlcipher.database.SQLiteStatement;

class UpdateBookmarkRunnable implements Runnable
{
	final ContentStore store;
	final MediaEntry entry;
	
	UpdateBookmarkRunnable(ContentStore store, MediaEntry entry) {
		this.store = store;
		this.entry = entry;
	}
	
	public void run() {
		// A stored content source or user of '###' also matches, so a single entry can update
		// those shared rows as well as its own.
		SQLiteStatement s = store.db.compileStatement("update episodemedia set bookmark=?, duration=? " +
				"where (contentsource=? OR contentsource='###') and slug=? and (user=? or user='###')");
		s.bindLong(1, entry.getBookmark());
		s.bindLong(2, entry.getDuration());
		// bindString does not accept null, so contentSource, slug and user must be set before this
		// runs.
		s.bindString(3, entry.contentSource);
		s.bindString(4, entry.slug);
		s.bindString(5, entry.user);
		
		// Failures are logged and swallowed, so callers cannot tell a failed update from one that
		// succeeded.
		try {
			s.execute();
		} 
		catch (Exception e) {
			ContentStore.LOG.logException(e);
		} 
		finally {
			// Closes the statement on both paths, including after a logged exception.
			s.close();
		}
	}
}
