/*
 * Defines the columns of a table recording item slug, content source and user, each with its SQL
 * definition text; every column but the id is required.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.cursor.ColumnDefinable;

public enum DownloaderItemsColumn implements ColumnDefinable {
	
	// @formatter:off
	ID     	                 ("_id", "integer primary key autoincrement"),
	/**
	 * index() is the declaration position, so SLUG is 1 and USER is 3; adding a constant earlier
	 * shifts them.
	 */
	SLUG        		     ("slug", "text not null"),
	CONTENT_SOURCE           ("contentsource", "text not null"), 
	USER         	         ("user", "text not null"),
	// @formatter:on
	;

	private final String columnName;
	private final String columnDefinitions;

	DownloaderItemsColumn(String name, String definitions) {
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
