/*
 * Defines the columns of a key and value table scoped by user and optionally by content source,
 * each with its SQL definition text.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.cursor.ColumnDefinable;

public enum InteractiveDataColumn implements ColumnDefinable {
	
	// @formatter:off
	USER     	        ("user", "text not null"), 
	CONTENTSOURCE       ("contentsource", "text"), 
	/**
	 * Key is unique across the whole table, not per user, and there is no id column, so USER has
	 * index 0.
	 */
	KEY     	        ("key", "text not null unique"),
	VALUE               ("value", "text not null"),
	// @formatter:on
	;

	private final String columnName;
	private final String columnDefinitions;

	InteractiveDataColumn(String name, String definitions) {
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
