/*
 * Defines the columns of a settings table holding one row per content source, each paired with its
 * SQL definition text. Most settings use the shared bare int or text type with no constraint, so
 * values an insert leaves out stay null. toString() gives the column name and index() the
 * declaration position, so WATERMARK is 13.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.cursor.ColumnDefinable;

public enum DeviceSettingsColumn implements ColumnDefinable {

	// @formatter:off
	ID                         ("_id", "integer primary key autoincrement"),
	/**
	 * The unique constraint on the content source slug allows at most one settings row per content
	 * source; inserting a second row for the same slug violates it.
	 */
	CONTENT_SOURCE_SLUG        ("contentSourceSlug", "text not null unique"),
	/**
	 * Sync time defaults to 0 when an insert omits it, unlike the settings below, which default to
	 * null.
	 */
	SYNC_TIME                  ("syncTime", "int not null default 0"),
	TOP_BAR_TEXT_COLOR         ("topBarTextColor", ColumnTypes.intType),
	TOP_BANNER_CHANNEL_TITLE_ON("topBannerChannelTitleOn", ColumnTypes.intType),
	AUTO_PRELOAD_AUDIO         ("autoPreloadAudio", ColumnTypes.intType),
	AUTO_PRELOAD_VIDEO         ("autoPreloadVideo", ColumnTypes.intType),
	AUTO_PRELOAD_PDF           ("autoPreloadPdf", ColumnTypes.intType),
	PROMPT_FOR_CUSTOM_SOURCE   ("promptForCustomSource", ColumnTypes.intType),
	ADD_CONTENT_SOURCE_METHOD_AT_ROOT     ("addContentSourceMethodAtRoot", ColumnTypes.intType),
	STATUS_LABEL_COLORS        ("statusLabelColors", ColumnTypes.textType),
	IMAGES_BASE_URL            ("imagesBaseUrl", ColumnTypes.textType),
	DEFAULT_BROWSE_MODEL         ("defaultBrowseModel", ColumnTypes.intType),
	WATERMARK                    ("watermark", ColumnTypes.textType),
	TERMS_OF_USE_URL             ("termsOfUseUrl", ColumnTypes.textType),
	SHOW_SYNC_STATUS             ("showSyncStatus", ColumnTypes.intType),
	NOTIFICATION                 ("notification", ColumnTypes.intType),
	SHOW_COLLECTIONS             ("showCollections", ColumnTypes.intType),
	/**
	 * The constant names differ from the stored names here and for the background color, so SQL
	 * must use column() or toString(), not the constant name.
	 */
	SHOW_NEW_BANNERS             ("newBannersShow", ColumnTypes.intType),
	NEW_BANNERS_ACTIVE_DAYS      ("newBannersActiveDays", ColumnTypes.intType),
	NEW_BANNERS_TEXT             ("newBannersText", ColumnTypes.textType),
	NEW_BANNERS_TEXT_COLOR       ("newBannersTextColor", ColumnTypes.intType),
	NEW_BANNERS_BACKGROUND       ("newBannersBackgroundColor", ColumnTypes.intType),
	OFFLINE_EXPIRATION_MINUTES   ("offlineExpirationMinutes", ColumnTypes.intType),
	OFFLINE_EXPIRATION_WIPE_DAYS ("offlineExpirationWipeDays", ColumnTypes.intType),
	ANDROID_NOTIFY_UPGRADE_IF_VERSION_LESS_THAN ("androidNotifyUpgradeIfVersionLessThan", ColumnTypes.textType)
	// @formatter:on
	;

	private final String columnName;
	private final String columnDefinitions;

	DeviceSettingsColumn(String name, String definitions) {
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
