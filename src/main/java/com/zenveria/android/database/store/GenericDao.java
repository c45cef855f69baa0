/*
 * Runs generic reads and upserts for any DbRecord type. A RowMapper builds the SQL and turns
 * cursor rows into records. Reads run synchronously and always close their cursor. Upserts go
 * through DatabaseManager.execute.
 */
package com.zenveria.android.database.store;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.cursor.DatabaseManager;
import com.zenveria.android.database.cursor.RowMapper;

import java.util.Collections;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

class GenericDao extends BaseDao {

	static final Logger LOG = Logger.createNamed(GenericDao.class.getSimpleName());

	public GenericDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Runs the mapper's unsorted query with extract as the bind arguments, and maps only the first
	 * row.
	 */
	public <T extends DbRecord<T>> T querySingle(RowMapper<T> mapper, String[] extract) {
		String key = mapper.buildQuery(null, null);
		Cursor c = db.rawQuery(key, extract);

		T record = null;
		if (c != null) {
			try {
				// An empty result leaves record null, so callers get null rather than an
				// exception.
				if (c.moveToFirst()) {
					record = mapper.fromCursor(c);
				}
			} finally {
				c.close();
			}
		}

		return record;
	}

	/**
	 * Returns all rows mapped by the mapper, in the order set by the sort column and order when
	 * given.
	 */
	public <T extends DbRecord<T>> List<T> queryList(RowMapper<T> mapper, String[] extract, String sortColumn,
			String sortOrder) {
		String key = mapper.buildQuery(sortColumn, sortOrder);
		Cursor c = db.rawQuery(key, extract);

		List<T> records;

		if (c != null) {
			try {
				records = mapper.fromCursorList(c);
			} finally {
				c.close();
			}
		} else {
			// A null cursor gives an empty, immutable list, so callers must not add to it.
			records = Collections.emptyList();
		}
		return records;
	}

	/**
	 * Returns before the write happens, and any RuntimeException from the write is logged inside
	 * UpsertRunnable rather than thrown here.
	 */
	public <T extends DbRecord<T>> void upsert(DbRecord<T> record) {
		DatabaseManager.execute(new UpsertRunnable(this, record));
	}
}
