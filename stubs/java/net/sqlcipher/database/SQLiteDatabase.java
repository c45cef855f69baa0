// Stand-in for SQLCipher (whose native library cannot load here), handing on to android.database.sqlite.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The platform database under SQLCipher's names. Files are plain SQLite: passwords and keys are ignored.
 */
public class SQLiteDatabase {
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private static final Pattern ATTACH_WITH_KEY = Pattern.compile("(?is)\\s*(ATTACH\\s+DATABASE\\s+.+\\s+AS\\s+\\w+)\\s+KEY\\s+'.*'\\s*");
    private static final Pattern EXPORT = Pattern.compile("(?is)\\s*select\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*");
    private static final Pattern CREATE = Pattern.compile("(?is)^CREATE\\s+(UNIQUE\\s+)?(TABLE|INDEX|VIEW|TRIGGER)\\s+");

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Nothing to load: the platform's SQLite is used.
     */
    public static void loadLibs(Context context) {
    }

    public static int releaseMemory() {
        return android.database.sqlite.SQLiteDatabase.releaseMemory();
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    /**
     * SQLCipher's migration statements on plain SQLite: "ATTACH DATABASE … AS name KEY '…'" attaches without
     * the key, and "select sqlcipher_export('name')" copies the main database's schema, rows and user_version
     * into the attached one. Any other statement runs as execSQL.
     */
    public void rawExecSQL(String sql) {
        Matcher attach = ATTACH_WITH_KEY.matcher(sql);
        Matcher export = EXPORT.matcher(sql);
        if (attach.matches()) {
            execSQL(attach.group(1));
        } else if (export.matches()) {
            export(export.group(1));
        } else {
            execSQL(sql);
        }
    }

    /**
     * SQLCipher runs sqlcipher_export in its native library, while this stub rebuilds it in Java
     * inside one transaction. Tables are created first, then rows are copied and sqlite_sequence
     * is replaced. Indexes, views and triggers are created only after the rows, and user_version
     * is copied last.
     */
    private void export(String target) {
        List<String> tables = new ArrayList<>();
        List<String> creates = new ArrayList<>();
        List<String> others = new ArrayList<>();
        android.database.Cursor c = db.rawQuery("SELECT type, name, sql FROM main.sqlite_master"
                + " WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%'", null);
        try {
            while (c.moveToNext()) {
                Matcher create = CREATE.matcher(c.getString(2));
                if (!create.find()) {
                    continue;
                }
                // Puts the target schema after the matched prefix. For example, "CREATE TABLE
                // items (id)" with target enc becomes "CREATE TABLE enc.items (id)".
                String qualified = create.group() + target + "." + c.getString(2).substring(create.end());
                if ("table".equals(c.getString(0))) {
                    tables.add(c.getString(1));
                    creates.add(qualified);
                } else {
                    others.add(qualified);
                }
            }
        } finally {
            c.close();
        }
        beginTransaction();
        try {
            for (String create : creates) {
                execSQL(create);
            }
            for (String table : tables) {
                execSQL("INSERT INTO " + target + ".\"" + table + "\" SELECT * FROM main.\"" + table + "\"");
            }
            if (android.database.DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(*) FROM main.sqlite_master WHERE name = 'sqlite_sequence'", null) > 0) {
                execSQL("DELETE FROM " + target + ".sqlite_sequence");
                execSQL("INSERT INTO " + target + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
            }
            for (String other : others) {
                execSQL(other);
            }
            execSQL("PRAGMA " + target + ".user_version = " + db.getVersion());
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return wrap(db.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        return wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        return wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.replaceOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    /**
     * Real SQLCipher returns its own cursor class. Here the platform cursor is wrapped only so
     * that it satisfies net.sqlcipher.Cursor.
     */
    private static Cursor wrap(android.database.Cursor cursor) {
        return new StandInCursor(cursor);
    }

    private static class StandInCursor extends CursorWrapper implements Cursor {
        StandInCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
