/*
 * Names the columns of a per-user channel data table and pairs each with its SQL type and
 * constraint text, which callers read through column() and getColumnDefinitions(). toString() also
 * yields the column name, so a constant concatenated into SQL text contributes that name. index()
 * is the declaration position: ID is 0 and STATUS_LABEL_NAMES is 20, so adding or reordering
 * constants shifts every later index.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.cursor.ColumnDefinable;

public enum ChannelDataColumn implements ColumnDefinable {
	
	// @formatter:off
	ID                   ("_id", "integer primary key autoincrement"),
	CONTENT_SOURCE_SLUG  ("sourceSlug", "text not null"),
	CHANNEL_SLUG         ("channelSlug", "text not null"),
	/**
	 * Parent slug is the one slug column that may be null.
	 */
	PARENT_SLUG          ("parentSlug", ColumnTypes.textType),
	USER                 ("user", "text not null"),
	/**
	 * The sync time and every count column default to 0, so a row inserted with only its slugs and
	 * user reads as never synced and empty.
	 */
	SYNC_TIME            ("syncTime", "int not null default 0"),
	CHANNEL_COUNT        ("channelCount", "int not null default 0"),
	AUDIO_COUNT          ("audioCount", "int not null default 0"),
	VIDEO_COUNT          ("videoCount", "int not null default 0"),
	IMAGE_COUNT          ("imageCount", "int not null default 0"),
	WWW_COUNT            ("wwwCount", "int not null default 0"),
	PDF_COUNT            ("pdfCount", "int not null default 0"),
	YOUTUBE_COUNT        ("youtubeCount", "int not null default 0"),
	INTERACTIVE_COUNT    ("interactiveCount", "int not null default 0"),
	MSWORD_COUNT         ("mswordCount", "int not null default 0"),
	MSPOWERPOINT_COUNT       ("mspowerpointCount", "int not null default 0"),
	MSEXCEL_COUNT         ("msexcelCount", "int not null default 0"),
	UNKNOWN_COUNT        ("unknownCount", "int not null default 0"),
	IBOOK_COUNT          ("ibookCount", "int not null default 0"),
	KEYNOTE_COUNT        ("keynoteCount", "int not null default 0"),

	STATUS_LABEL_NAMES        ("statusLabelNames", ColumnTypes.textType),
	COUNTS_BY_STATUS_LABEL    ("countsByStatusLabel", ColumnTypes.textType),
// @formatter:on
	;

	public static final ChannelDataColumn[] COMPOSITE_UNIQUE_CONSTRAINT = { CHANNEL_SLUG, CONTENT_SOURCE_SLUG, USER };

	private final String columnName;
	private final String columnDefinitions;

	ChannelDataColumn(String name, String definitions) {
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
