/*
 * Stores log messages in the logged_data table and reads them all back as one newline-joined
 * string. Each append first trims the table so that it stays near a thousand rows: once it holds
 * more than 1000, the 20 rows with the oldest timestamps are removed before the new insert.
 */
package com.zenveria.android.database.store;

import android.content.ContentValues;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.column.LoggedDataColumn;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

class LogDataStore extends BaseDao {
    private static final Logger LOGGER = Logger.createNamed(LogDataStore.class.getSimpleName());


    /**
     * A where clause that selects the ids of the first N rows in timestamp order; N is the single
     * bound argument.
     */
    private final static String TRIM_QUERY = new StringBuilder(LoggedDataColumn.ID.column())
            .append(" in (select ")
            .append(LoggedDataColumn.ID)
            .append(" from ")
            .append("logged_data")
            .append(" order by ")
            .append(LoggedDataColumn.TIMESTAMP.column())
            .append(" LIMIT ? );")
            .toString();

    LogDataStore(SQLiteDatabase db) {
        super(db);
    }

    private void trimOldEntries() {
        long count = DatabaseUtils.queryNumEntries(db, "logged_data");

        // Example: at 1001 rows, 20 are removed and the insert then brings the count to 982.
        if (count > 1000L) {
            db.delete("logged_data", TRIM_QUERY,
                    new String[]{String.valueOf(20)});
        }
    }

    public String readMessages() {
        Cursor cursor = null;
        StringBuilder sb;
        try {
            cursor = super.db.query("logged_data", new String[]{LoggedDataColumn.MESSAGE.column()}, null, null, null, null, null);
            // An empty table yields an empty string rather than null.
            if (cursor.getCount() == 0)
                return "";
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(LoggedDataColumn.MESSAGE.column());
            sb = new StringBuilder(cursor.getString(index));

            while (cursor.moveToNext()) {
                sb.append('\n')
                        .append(cursor.getString(index));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return sb.toString();
    }

    public void appendMessage(String message) {
        ContentValues cv = new ContentValues();
        cv.put(LoggedDataColumn.MESSAGE.column(), message);
        trimOldEntries();
        db.beginTransaction();
        // A failure is only logged. Without setTransactionSuccessful, endTransaction rolls the
        // insert back, and the caller sees no exception.
        try {
            long id = db.insertOrThrow("logged_data", null, cv);
            if (id == -1)
                LOGGER.logVerbose("Can't insert logger data");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LOGGER.logException(e);
        } finally {
            db.endTransaction();
        }
    }


}
