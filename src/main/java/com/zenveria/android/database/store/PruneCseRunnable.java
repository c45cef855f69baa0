/*
 * Deletes the cse entries of one context, optionally limited to one parent, and keeps the slugs
 * listed in a skip collection. It first reads the matching rows: type 0 entries are erased through
 * the store one by one, while type 2 and 3 slugs are gathered and erased in one call through the
 * store's manager. It then deletes the matching cse rows and the channel_data rows with the same
 * scope.
 */
package com.zenveria.android.database.store;

import com.zenveria.android.database.column.ChannelDataColumn;
import com.zenveria.android.database.cursor.CursorReader;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;

class PruneCseRunnable implements Runnable
{
	final ContentStore store;
	final ContextId context;
	final String parentSlug;
	/**
	 * Slugs to keep; a null or empty collection means nothing is kept back.
	 */
	final Collection slugs;

	final MediaEntryListener cb;
	
	PruneCseRunnable(ContentStore store, ContextId context, String parentSlug, 
			Collection slugs, MediaEntryListener cb) {
		this.store = store;
		this.context = context;
		this.parentSlug = parentSlug;
		this.slugs = slugs;
		this.cb = cb;
	}

	public void run() {
		StringBuilder sb = new StringBuilder(150);
		// Bind arguments are collected in the same order as the placeholders added to sb.
		ArrayList<String> params = new ArrayList<String>();

		sb.append("user=? and contentsource=?");
		params.add( context.getUser() );
		// A null content source selects the __zenveria__ rows.
		params.add( context.getContentSourceSlug() == null ? "__zenveria__" : context.getContentSourceSlug() );
		
		// Without a parent slug, the prune covers every parent in the context.
		if (parentSlug != null) {
			sb.append(" AND ").append("parentslug").append("=?");
			params.add(parentSlug);
		}
		
		String skip = "";
		// The kept slugs go straight into the SQL text as a NOT IN list instead of being bound, so
		// they do not appear in params.
		if (AppUtils.hasElements(slugs)) {
			StringBuilder ins = new StringBuilder()
					.append(" NOT IN (");
			
			AppUtils.appendJoined(ins, slugs, ",", true);
			
			// Saved as text so that the same exclusion can be reused on the channel_data delete
			// further down.
			skip = ins.append(")").toString();
			
            sb.append(" AND ").append("slug").append(skip);
		}
	
		String whereClause = sb.toString();
		String[] whereArgs = CursorReader.toArray(params);
		
		// Reads only slug and type, which is all the loop below needs to choose how each entry is
		// erased.
		Cursor c = store.db.query("cse", new String[] {
				"slug", "type" 
			},
			whereClause, whereArgs, null, null, null);
	
		try {
			final int len = c.getCount();
			
			// When nothing matches, the whole method does nothing at all, including the cse and
			// channel_data deletes.
			if (len > 0) {
    			List<String> channelSlugs = new ArrayList<String>(len);
    			
    			while (c.moveToNext()) {
    				final String slug = c.getString(0);
    				final int entryType = c.getInt(1);
    				
    				// entries of type 2 and 3 are collected, entries of type 0 are erased right away
    				if ((entryType == 2) || 
    				    (entryType == 3)) 
                    { 
    					channelSlugs.add(slug);
    				}
    				else if (entryType == 0) {
                        store.eraseEntries(context, slug, slugs, cb);
    				}
    			}
    			
    			// Runs even when no type 2 or 3 rows were found, and then passes an empty list.
    			store.manager.eraseMediaEntries(context, channelSlugs, cb);
			
    			// Reuses the same clause and arguments as the query, so it removes exactly the
    			// rows read above, plus any that started to match in between.
    			store.db.delete("cse", whereClause, whereArgs);
    			
    			// Turns " NOT IN (...)" into a condition on the channel slug column, so kept
    			// channels survive.
    			if (AppUtils.isNotEmpty(skip)) {
    				skip = " AND " + ChannelDataColumn.CHANNEL_SLUG + skip;
    			}
    	
    			// For example, with a parent, the clause reads: parent slug =? AND content source
    			// slug =? AND user =?, then the optional skip; so the arguments are parent,
    			// source, user.
    			String channelWhereClause = (parentSlug != null ? ChannelDataColumn.PARENT_SLUG + "=? AND " : "") +
    				ChannelDataColumn.CONTENT_SOURCE_SLUG + "=? AND " +
    				ChannelDataColumn.USER + "=? " + skip;
    			
    			store.db.delete("channel_data", channelWhereClause,
    				parentSlug != null
    					? new String[] { parentSlug, params.get(1), context.getUser() }
    					: new String[] { params.get(1), context.getUser() });
			
			}
		}
		finally {
			c.close();
		}
	}
}
