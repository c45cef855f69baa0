/*
 * Defines the columns of a table mapping a page index to a page URL per document, content source
 * and user, each with its SQL definition text. There is no id column, so DOCUMENT_SLUG has index 0
 * and PAGE_URL index 4.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.cursor.ColumnDefinable;

public enum MmpmPageColumn implements ColumnDefinable {
	
	// @formatter:off
	DOCUMENT_SLUG        ("documentSlug", "text not null"),
	CONTENT_SOURCE_SLUG  ("contentSourceSlug", "text not null"),
	USER_ID              ("userId", "text not null"),
	PAGE_INDEX           ("pageIndex", "int not null"),
	PAGE_URL             ("pageUrl", "text not null"),
	// @formatter:on
	;

	/**
	 * Groups the four identifying columns, leaving out only the page URL.
	 */
	public static final MmpmPageColumn[] COMPOSITE_UNIQUE_CONSTRAINT = { DOCUMENT_SLUG, CONTENT_SOURCE_SLUG, USER_ID, PAGE_INDEX };

	private final String columnName;
	private final String columnDefinitions;

	MmpmPageColumn(String name, String definitions) {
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
