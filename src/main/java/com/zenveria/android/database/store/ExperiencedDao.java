/*
 * Records what was played or viewed in the experienced table, and can update, delete or list those
 * rows. Inserts and updates both store the content source and user taken from the ItemId, plus the
 * type, url, time, length and whentime values.
 */
package com.zenveria.android.database.store;

import android.content.ContentValues;

import com.zenveria.android.database.cursor.CursorReader;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.postaction.Referrer;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

class ExperiencedDao extends BaseDao {

	public ExperiencedDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Deletes by row id and returns the number of rows removed, which is 0 when the id is unknown.
	 */
	public int deleteById(long row) {
		return db.delete("experienced", "_id=?", CursorReader.arrayOf(Long.toString(row)));
	}

	/**
	 * Finds rows by action and item slug, and overwrites the other columns without touching slug
	 * or action.
	 */
	public int update(ItemId slug, String type, String contentSource, 
					  String action, long offset, long length, String when) 
	{
		ContentValues values = new ContentValues();
		
		values.put("contentsource", slug.getContentSourceSlug());
		values.put("user", slug.getUser());
		values.put("type", type);
		values.put("url", action);
		values.put("time", offset);
		values.put("length", length);
		values.put("whentime", when);
		
		// The contentSource parameter is the value compared with the action column, matching what
		// insert stores there.
		return db.update("experienced", values, "action=? AND slug=?", 
				new String[] {contentSource, slug.getItemSlug()} );
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert.
	 */
	public long insert(ItemId slug, String type, String contentSource, 
					   String action, long offset, long length, String when, Referrer referrer)
	{
		ContentValues values = new ContentValues();
		
		values.put("slug", slug.getItemSlug());
		values.put("contentsource", slug.getContentSourceSlug());
		values.put("user", slug.getUser());
		values.put("type", type);
		// The action column gets the contentSource argument, and the url column below gets the
		// action argument.
		values.put("action", contentSource);
		values.put("url", action);
		values.put("time", offset);
		values.put("length", length);
		values.put("whentime", when);
		
		// Without a referrer both referrer columns are left out, so they take the table's
		// defaults.
		if (referrer != null) {
			// Stores the enum ordinal, so reordering the referrer type constants would change the
			// meaning of rows already saved.
			values.put("referrerType", referrer.getType().ordinal());
			values.put("referrerValue", referrer.getValue());
		}
		
		return db.insert("experienced", null, values);
	}

	/**
	 * Returns every column of every row; the caller must close the cursor.
	 */
	public Cursor queryAll() {
		return db.query("experienced", null, null, null, null, null, null);
	}
}
