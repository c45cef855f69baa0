/*
 * Base for the DAOs: holds the database handle each subclass queries and writes through.
 */
package com.zenveria.android.database.store;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseDao {

	protected final SQLiteDatabase db;
	
	public BaseDao(SQLiteDatabase db) {
		this.db = db;
	}
}
