/*
 * Keeps the loggedOut table of user and content source pairs: it can insert a pair, delete one,
 * and list them all.
 */
package com.zenveria.android.database.store;

import android.content.ContentValues;

import com.zenveria.android.database.cursor.CursorReader;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

class LoggedOutDao extends BaseDao {

	LoggedOutDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Returns every row; the caller must close the cursor.
	 */
	Cursor queryAll() {
		return db.query("loggedOut", null, null, null, null, null, null);
	}

	void deleteByUserAndSource(String user, String contentSource) {
        // The arguments are bound in the order user, then content source.
        String whereUserAndSource = CursorReader.WHERE_USER_SOURCE;
        db.delete("loggedOut", whereUserAndSource, new String[]{user, contentSource});		
	}

	/**
	 * Inserts without checking for an existing row, so the same pair can be stored more than once
	 * if the schema allows it.
	 */
	void insertLoggedOut(String user, String contentSource) {
		ContentValues values = new ContentValues();
		values.put("user", user);
        values.put("contentsource", contentSource);
        db.insert("loggedOut", null, values);		
	}


}
