// Stand-in for SQLCipher (whose native library cannot load here), handing on to android.database.sqlite.
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class DatabaseUtils {
    public static void appendEscapedSQLString(StringBuilder sb, String sqlString) {
        android.database.DatabaseUtils.appendEscapedSQLString(sb, sqlString);
    }

    public static long queryNumEntries(SQLiteDatabase db, String table) {
        SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM " + table);
        try {
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }
}
