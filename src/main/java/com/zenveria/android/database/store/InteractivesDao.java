/*
 * Stores key and value strings in the interactivesData table, scoped to the current user and
 * content source. Every method reads the scope from the context field. That field is null until
 * loadContext runs, so loadContext must be called before any other method.
 */
package com.zenveria.android.database.store;

import android.content.ContentValues;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.cursor.CursorReader;
import com.zenveria.android.model.ContextId;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

class InteractivesDao extends BaseDao{

	/**
	 * Set only by loadContext and read by every query and write; stays null until then.
	 */
	private ContextId context;

	InteractivesDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Returns the stored value for key in the current scope, or null when no row matches.
	 */
	String getValue(String key) {
		Cursor cursor = null;
		String result = null;
		try {
			// Appends a key condition to the user and content source filter, so the arguments must
			// follow the order user, source, key.
			String filter = new StringBuilder(CursorReader.WHERE_USER_SOURCE).append(" AND ")
					.append("key").append("=?").toString();
			String[] filterArgs = new String[] {
					context.getUser(),
					context.getContentSourceSlug(),
					key };
			cursor = db.query(
					"interactivesData",
					new String[] { "value" },
					filter,
					filterArgs, null, null, null);
			// Only the first matching row is read, so if duplicate rows exist the others are
			// ignored.
			boolean valueExists = cursor.moveToFirst();
			if (valueExists) {
				int valueIndex = cursor.getColumnIndex("value");
				result = cursor.getString(valueIndex);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	void putValue(String key, String value) {
        final ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("user", context.getUser());
        values.put("contentsource", context.getContentSourceSlug());
        // CONFLICT_REPLACE makes this an upsert whenever the table has a unique constraint that
        // the new row conflicts with: the old row is replaced instead of the insert failing.
        db.insertWithOnConflict("interactivesData", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Builds a map of every key and value in the current scope; the map is empty when there are
	 * none.
	 */
	Map<String, String> getAllValues() {
		Map<String, String> result = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"interactivesData",
					new String[] {
							"key",
							"value" },
					CursorReader.WHERE_USER_SOURCE,
					new String[] {
							context.getUser(),
							context.getContentSourceSlug() }, null, null, null);
			int keyIndex = cursor.getColumnIndex("key");
			int valueIndex = cursor.getColumnIndex("value");
			// moveToNext starts before the first row, so the loop also visits row 0.
			while (cursor.moveToNext()) {
				// A repeated key keeps the value from the row read last.
				result.put(cursor.getString(keyIndex), cursor.getString(valueIndex));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Returns the entries whose key starts with prefix. For example, prefix "quiz" becomes the
	 * pattern "quiz%", which matches "quiz1" and "quizA".
	 */
	Map<String, String> getValuesWithPrefix(String prefix) {
		Map<String, String> result = new HashMap<String, String>();
		Cursor cursor = null;

		try {
			// LIKE treats any % or _ inside prefix as a wildcard too.
			cursor = db.query("interactivesData",
					new String[] { "key", "value" },
					new StringBuilder(CursorReader.WHERE_USER_SOURCE)
					.append(" AND ").append("key")
					.append(" LIKE ?").toString(),
					new String[] { context.getUser(), context.getContentSourceSlug(), prefix + "%" },
					null, null, null);

			int keyIndex = cursor.getColumnIndex("key");
			int valueIndex = cursor.getColumnIndex("value");
			while (cursor.moveToNext()) {
				result.put(cursor.getString(keyIndex), cursor.getString(valueIndex));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Reads the context from the storage manager each time it is called, so later calls pick up a
	 * changed context.
	 */
	public void loadContext() {
		context = Zenveria.getInstance().getStorageManager().getContextId();
	}
}
