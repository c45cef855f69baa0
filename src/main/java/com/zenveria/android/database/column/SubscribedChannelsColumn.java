/*
 * Defines the columns of a per-user table of slug and channel slug pairs with a notification type,
 * each with its SQL definition text; index() is the declaration position, so SLUG is 2.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.cursor.ColumnDefinable;

public enum SubscribedChannelsColumn implements ColumnDefinable {
	
	// @formatter:off
	ID     	            ("_id", "integer primary key autoincrement"),
	USER         	    ("user", "text not null"),
	SLUG        		("slug", "text not null"),
	CHANNEL_SLUG        ("channelSlug", "text not null"),
	/**
	 * The stored column is named type rather than after the constant, and it is the only nullable
	 * column here.
	 */
	NOTIFICATION_TYPE ("type", "int"),
	// @formatter:on
	;

	public static final SubscribedChannelsColumn[] COMPOSITE_UNIQUE_CONSTRAINT = { SLUG, CHANNEL_SLUG, USER };

	private final String columnName;
	private final String columnDefinitions;

	SubscribedChannelsColumn(String name, String definitions) {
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
