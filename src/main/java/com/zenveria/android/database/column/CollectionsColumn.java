/*
 * Defines the columns of a per-user collections table with their SQL definition text; toString()
 * returns the column name and index() the declaration position, so USER is 3.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.cursor.ColumnDefinable;

public enum CollectionsColumn implements ColumnDefinable {

	// @formatter:off
	ID                     ("_id", "integer primary key autoincrement"),
	NAME                   ("name", "text not null"),
	POSITION               ("position", "integer"),
	USER         	       ("user", "text not null"),
	CONTENTSOURCE          ("contentsource", "text"),
	/**
	 * Items count starts at 0 when an insert leaves it out, but unlike the required columns it
	 * still allows null.
	 */
	ITEMS_COUNT            ("itemsCount", "integer default 0"),
	// @formatter:on
	;

	private final String columnName;
	private final String columnDefinitions;

	CollectionsColumn(String name, String definitions) {
		columnName = name;
		columnDefinitions = definitions;
	}

	@Override
	public String column() {
		return columnName;
	}

	@Override
	public String getColumnDefinitions() {
		return columnDefinitions;
	}

	public int index() {
		return ordinal();
	}

	@Override
	public String toString() {
		return columnName;
	}

}
