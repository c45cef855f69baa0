/*
 * Defines the columns of a message log table with their SQL definition text; index() is the
 * declaration position, so MESSAGE is 2.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.cursor.ColumnDefinable;

public enum LoggedDataColumn implements ColumnDefinable {
	
	// @formatter:off
	ID     	                 ("_id", "integer primary key autoincrement"),
	/**
	 * The timestamp column defaults to the database's current time, so an insert need supply only
	 * the message.
	 */
	TIMESTAMP       		 ("log_timestamp", "timestamp default current_timestamp"),
	MESSAGE        	         ("message", "text not null"),
	// @formatter:on
	;

	private final String columnName;
	private final String columnDefinitions;

	LoggedDataColumn(String name, String definitions) {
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
