// Stand-in for SQLCipher (whose native library cannot load here), handing on to android.database.sqlite.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {
    public SQLiteException() {
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }

    /**
     * The exception of this package that stands for the given android.database one, so the app's
     * catch clauses see what SQLCipher would have thrown.
     */
    static SQLException from(android.database.SQLException e) {
        if (e instanceof android.database.sqlite.SQLiteDoneException) {
            return new SQLiteDoneException(e.getMessage(), e);
        }
        if (e instanceof android.database.sqlite.SQLiteException) {
            return new SQLiteException(e.getMessage(), e);
        }
        return new SQLException(e.getMessage(), e);
    }
}
