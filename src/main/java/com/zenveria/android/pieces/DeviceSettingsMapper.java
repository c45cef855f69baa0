/*
 * Maps rows of the device_settings table to DeviceSettings objects for the generic RowMapper
 * machinery. buildQuery supplies the SELECT over the columns listed by DeviceSettingsColumn,
 * filtered by DeviceSettings.contentSourceWhereClause, and toArgs wraps the slug passed with that
 * query. readDeviceSettings reads one row by column position and turns integer flags, colour
 * values, JSON and enum codes into typed fields. Only single rows are supported; the list form
 * throws.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.database.column.DeviceSettingsColumn;
import com.zenveria.android.database.cursor.RowMapper;
import com.zenveria.android.database.store.DbRecord;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.model.WatermarkSettings;
import com.zenveria.android.utils.AppUtils;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class DeviceSettingsMapper implements RowMapper {

    /**
     * Shared instance; the mapper has no instance fields, so one object serves every query.
     */
    protected static final DeviceSettingsMapper INSTANCE = new DeviceSettingsMapper();

    private static final String[] COLUMNS = AppUtils.getColumnNames(DeviceSettingsColumn.values());
    /**
     * Built once when the class loads, for the common case of no limit and no offset, so
     * buildQuery does not rebuild the same string on each call.
     */
    private static final String   DEFAULT_QUERY = SQLiteQueryBuilder.buildQueryString(
                                                        false,
                                                        "device_settings",
                                                        COLUMNS,
                                                        DeviceSettings.contentSourceWhereClause,
                                                        null,
                                                        null,
                                                        null,
                                                        null);


    @Override
    public DbRecord fromCursor(Cursor c) {
        return readDeviceSettings(c);
    }

    @Override
    public List<DeviceSettings> fromCursorList(Cursor c) {
        // Always throws UnsupportedOperationException, so rows must be mapped one at a time
        // through fromCursor.
        throw new UnsupportedOperationException();
    }
    
    
    @Override
    public String buildQuery(String limit, String offset) {
        // When both values are null the cached query is reused; if either is given, a new query
        // string is built with the given values.
        if (limit == null && offset == null)
        {
            return DEFAULT_QUERY;
        }
        else
        {
            return SQLiteQueryBuilder.buildQueryString(false, "device_settings", COLUMNS, DeviceSettings.contentSourceWhereClause, null, null, limit, offset);
        }
    }

    /**
     * Reads the row the cursor currently points at and does not move the cursor. Columns are
     * fetched by DeviceSettingsColumn.index() rather than by name.
     */
    public DeviceSettings readDeviceSettings(Cursor cursor) {
        String slug = cursor.getString(DeviceSettingsColumn.CONTENT_SOURCE_SLUG.index());
        DeviceSettings ds = new DeviceSettings(slug);

        ds.syncTime = cursor.getLong(DeviceSettingsColumn.SYNC_TIME.index());
        ds.topBarTextColor = cursor.getInt(DeviceSettingsColumn.TOP_BAR_TEXT_COLOR.index());
        // Flags here are true for any positive stored integer, not only 1.
        ds.topBannerChannelTitleOn = cursor.getInt(DeviceSettingsColumn.TOP_BANNER_CHANNEL_TITLE_ON.index()) > 0;
        ds.autoPreloadAudio = cursor.getInt(DeviceSettingsColumn.AUTO_PRELOAD_AUDIO.index()) > 0;
        ds.autoPreloadVideo = cursor.getInt(DeviceSettingsColumn.AUTO_PRELOAD_VIDEO.index()) > 0;
        ds.autoPreloadPdf = cursor.getInt(DeviceSettingsColumn.AUTO_PRELOAD_PDF.index()) > 0;
        ds.promptForCustomSource = cursor.getInt(DeviceSettingsColumn.PROMPT_FOR_CUSTOM_SOURCE.index()) > 0;
        ds.addContentSourceMethodAtRoot = cursor.getInt(DeviceSettingsColumn.ADD_CONTENT_SOURCE_METHOD_AT_ROOT.index()) > 0;
        // All status label colours are stored in one string and parsed by
        // DeviceSettings.parseStatusLabelColors.
        ds.statusLabelColorById = DeviceSettings.parseStatusLabelColors(cursor.getString(DeviceSettingsColumn.STATUS_LABEL_COLORS.index()));

        // A NULL column leaves the default browse model null; any stored integer is resolved
        // through BrowseModel.valueOf.
        if (cursor.isNull(DeviceSettingsColumn.DEFAULT_BROWSE_MODEL.index())) {
            ds.defaultBrowseModel = null;
        }
        else {
            ds.defaultBrowseModel = BrowseModel.valueOf(cursor.getInt(DeviceSettingsColumn.DEFAULT_BROWSE_MODEL.index()), null);
        }

        // The watermark column holds JSON, which WatermarkSettings.fromJsonSettings turns into
        // settings.
        ds.watermark = WatermarkSettings.fromJsonSettings(cursor.getString(DeviceSettingsColumn.WATERMARK.index()));
        ds.termsOfUseUrl = cursor.getString(DeviceSettingsColumn.TERMS_OF_USE_URL.index());
        ds.imagesBaseUrl = cursor.getString(DeviceSettingsColumn.IMAGES_BASE_URL.index());

        ds.showSyncStatus = cursor.getInt(DeviceSettingsColumn.SHOW_SYNC_STATUS.index()) > 0;
        // The stored integer is turned into a NotificationType through its getInstance lookup.
        ds.notificationType = DeviceSettings.NotificationType.getInstance(cursor.getInt(DeviceSettingsColumn.NOTIFICATION.index()));
        ds.showCollections = cursor.getInt(DeviceSettingsColumn.SHOW_COLLECTIONS.index()) > 0;

        boolean newBannersActive = cursor.getInt(DeviceSettingsColumn.SHOW_NEW_BANNERS.index()) > 0;

        // Banner details are read only when banners are on. When they are off,
        // setNewBannersSettings is never called, and ds keeps whatever banner settings its
        // constructor gave it.
        if (newBannersActive) {
            NewBannersBuilder newBannersSettingsBuilder = NewBannersBuilder.create()
                    .setActive(newBannersActive)
                    .setActiveDays(cursor.getInt(DeviceSettingsColumn.NEW_BANNERS_ACTIVE_DAYS.index()))
                    .setTextColor(cursor.getInt(DeviceSettingsColumn.NEW_BANNERS_TEXT_COLOR.index()))
                    .setBackgroundColor(cursor.getInt(DeviceSettingsColumn.NEW_BANNERS_BACKGROUND.index()))
                    .setText(cursor.getString(DeviceSettingsColumn.NEW_BANNERS_TEXT.index()));

            ds.setNewBannersSettings(newBannersSettingsBuilder);
        }
        // Both offline expiration values are read as plain integers, with no range checks.
        ds.offlineExpirationMinutes = cursor.getInt(DeviceSettingsColumn.OFFLINE_EXPIRATION_MINUTES.index());
        ds.offlineExpirationWipeDays = cursor.getInt(DeviceSettingsColumn.OFFLINE_EXPIRATION_WIPE_DAYS.index());
        ds.androidNotifyUpgradeVersion = cursor.getString(DeviceSettingsColumn.ANDROID_NOTIFY_UPGRADE_IF_VERSION_LESS_THAN.index());
        return ds;
    }
    
    /**
     * Wraps the slug in a one-element array, the form used for a query's selection arguments.
     */
    public static String[] toArgs(String slug)
    {
        return new String[]{slug};
    }

}
