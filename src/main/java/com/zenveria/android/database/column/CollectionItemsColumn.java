/*
 * Defines the columns of a table linking an item slug, content source and user to a collection,
 * each with its SQL definition text; index() is the declaration position, so SLUG is 1.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.cursor.ColumnDefinable;

public enum CollectionItemsColumn implements ColumnDefinable {
	
	// @formatter:off
	ID     	                 ("_id", "integer primary key autoincrement"),
	SLUG        		     ("slug", "text not null"),
	CONTENT_SOURCE           ("contentsource", "text not null"), 
	USER         	         ("user", "text not null"),
	/**
	 * Collection id is nullable and carries no constraint tying it to the collections table here.
	 */
	COLLECTION_ID            ("collectionId", "integer"),
	// @formatter:on
	;

	private final String columnName;
	private final String columnDefinitions;

	CollectionItemsColumn(String name, String definitions) {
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
