/*
 * Defines the columns of a table of content source and user pairs, both required, each paired with
 * its SQL definition text; toString() returns the column name and index() the declaration
 * position, so USER is 2.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.cursor.ColumnDefinable;

public enum LoggedOutColumn implements ColumnDefinable {
	
	// @formatter:off
	ID     	                 ("_id", "integer primary key autoincrement"),
	CONTENT_SOURCE           ("contentsource", "text not null"), 
	USER         	         ("user", "text not null"),
	// @formatter:on
	;

	private final String columnName;
	private final String columnDefinitions;

	LoggedOutColumn(String name, String definitions) {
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
