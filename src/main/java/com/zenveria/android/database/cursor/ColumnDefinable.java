/*
 * Adds to ColumnNamed a string holding the column's definitions.
 */
package com.zenveria.android.database.cursor;

public interface ColumnDefinable extends ColumnNamed {
    String getColumnDefinitions();
}
