/*
 * Supplies a column name, which DatabaseManager uses in selections and as ContentValues keys.
 */
package com.zenveria.android.database.cursor;

public interface ColumnNamed {
    String column();
}
