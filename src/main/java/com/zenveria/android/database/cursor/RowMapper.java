/*
 * Converts cursor rows into DbRecord objects, and builds the query text from optional order and
 * limit strings.
 */
package com.zenveria.android.database.cursor;

import com.zenveria.android.database.store.DbRecord;

import java.util.List;

import net.sqlcipher.Cursor;

public interface RowMapper<T extends DbRecord<T>> {

    public T fromCursor(Cursor cursor);

    public String buildQuery(String orderBy, String limit);

    public List<T> fromCursorList(Cursor cursor);
}
