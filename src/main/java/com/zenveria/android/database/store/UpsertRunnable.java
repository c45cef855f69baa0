/*
 * A task that saves a DbRecord: it updates the matching row, and adds a new one when no row
 * matched.
 */
package com.zenveria.android.database.store;

import android.content.ContentValues;

class UpsertRunnable implements Runnable {

	final GenericDao dao;
	final DbRecord record;

	UpsertRunnable(GenericDao dao, DbRecord record) {
		this.dao = dao;
		this.record = record;
	}

	public void run() {
		try {

			String tableName = record.getTableName();
			ContentValues values = record.getContentValues();
			String[] whereArgs = record.getWhereArgs();

			// Returns the number of rows changed; the record's where clause and arguments decide
			// which rows are matched.
			int res = dao.db.update(tableName, values, record.getWhereClause(), whereArgs);

			// Zero rows means no match, so the same values are written with a REPLACE insert,
			// which also overwrites any row that conflicts on a unique key.
			if (res <= 0) {
				dao.db.replaceOrThrow(tableName, null, values);
			}

		} catch (RuntimeException ex) {
			// A RuntimeException from either write is logged, not rethrown, so the executor never
			// sees it.
			GenericDao.LOG.logException(ex);
		}
	}
}
