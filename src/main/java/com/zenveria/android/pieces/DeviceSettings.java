/*
 * Holds the device configuration for one content source and maps it to a single row of the
 * "device_settings" table. getContentValues flattens the fields into columns, while getWhereClause
 * and getWhereArgs pick out the row by content source slug. Status label colors live in a map
 * keyed by normalized label text: serializeStatusLabelColors turns the map into one string column,
 * and parseStatusLabelColors reads that string back into a map. The new-banner values come from an
 * optional builder, and their getters return zero or empty values when it is absent. The offline
 * expiration fields use -1 to mean not set.
 */
package com.zenveria.android.pieces;

import android.content.ContentValues;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.column.DeviceSettingsColumn;
import com.zenveria.android.database.store.DbRecord;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.model.WatermarkSettings;
import com.zenveria.android.utils.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceSettings implements DbRecord<DeviceSettings> {

    /**
     * Has exactly one placeholder, which getWhereArgs fills with contentSourceSlug, so the two
     * must stay in step.
     */
    final static String contentSourceWhereClause = DeviceSettingsColumn.CONTENT_SOURCE_SLUG + "=?";
    private final String contentSourceSlug;
    int topBarTextColor;
    long syncTime;
    String imagesBaseUrl;
    String termsOfUseUrl;
    boolean promptForCustomSource;
    WatermarkSettings watermark;
    boolean addContentSourceMethodAtRoot;
    boolean autoPreloadAudio;
    boolean autoPreloadVideo;
    boolean autoPreloadPdf;
    boolean showSyncStatus;
    NotificationType notificationType;
    BrowseModel defaultBrowseModel;
    boolean showCollections;
    private NewBannersBuilder newBannersSettings;
    boolean topBannerChannelTitleOn = true;
    String androidNotifyUpgradeVersion;

    /**
     * Keys are stored after normalizeKey, so lookups must normalize the same way. The map stays
     * null until setStatusLabelColor is first called or a parsed map is assigned.
     */
    Map<String, Integer> statusLabelColorById;

    /**
     * -1 is the "not configured" value that hasOfflineExpirationMinutes and
     * hasOfflineExpirationWipeDays test for.
     */
    int offlineExpirationMinutes = -1;
    int offlineExpirationWipeDays = -1;

    public DeviceSettings(final String contentSourceSlug) {
        this.contentSourceSlug = contentSourceSlug;
        // Starts as NONE so that getContentValues can read notificationType.code for a freshly
        // built object.
        notificationType = NotificationType.NONE;
    }

    @Override
    public String getTableName() {
        return "device_settings";
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues v = new ContentValues();
        v.put(DeviceSettingsColumn.CONTENT_SOURCE_SLUG.column(), contentSourceSlug);
        v.put(DeviceSettingsColumn.SYNC_TIME.column(), syncTime);
        v.put(DeviceSettingsColumn.TOP_BAR_TEXT_COLOR.column(), topBarTextColor);
        v.put(DeviceSettingsColumn.TOP_BANNER_CHANNEL_TITLE_ON.column(), topBannerChannelTitleOn);
        v.put(DeviceSettingsColumn.AUTO_PRELOAD_AUDIO.column(), autoPreloadAudio);
        v.put(DeviceSettingsColumn.AUTO_PRELOAD_VIDEO.column(), autoPreloadVideo);
        v.put(DeviceSettingsColumn.AUTO_PRELOAD_PDF.column(), autoPreloadPdf);
        v.put(DeviceSettingsColumn.PROMPT_FOR_CUSTOM_SOURCE.column(), promptForCustomSource);
        v.put(DeviceSettingsColumn.ADD_CONTENT_SOURCE_METHOD_AT_ROOT.column(), addContentSourceMethodAtRoot);
        // A null map becomes an empty string, and parseStatusLabelColors turns an empty string
        // back into null, so an unset map survives a round trip.
        v.put(DeviceSettingsColumn.STATUS_LABEL_COLORS.column(), serializeStatusLabelColors(statusLabelColorById));
        // With no browse model, this column is left out of the values entirely rather than written
        // as null.
        if (defaultBrowseModel != null) {
            v.put(DeviceSettingsColumn.DEFAULT_BROWSE_MODEL.column(), defaultBrowseModel.getIntegerId());
        }
        if (watermark != null) {
            v.put(DeviceSettingsColumn.WATERMARK.column(), watermark.toJson());
        } else {
            // The cast picks the put(String, String) overload, because a bare null literal would
            // be ambiguous among ContentValues' many put overloads.
            v.put(DeviceSettingsColumn.WATERMARK.column(), (String) null);
        }
        v.put(DeviceSettingsColumn.TERMS_OF_USE_URL.column(), termsOfUseUrl);
        v.put(DeviceSettingsColumn.IMAGES_BASE_URL.column(), imagesBaseUrl);
        v.put(DeviceSettingsColumn.SHOW_SYNC_STATUS.column(), showSyncStatus);
        // Stored as the integer code, which NotificationType.getInstance maps back to the enum.
        v.put(DeviceSettingsColumn.NOTIFICATION.column(), notificationType.code);
        v.put(DeviceSettingsColumn.SHOW_COLLECTIONS.column(), showCollections);
        // The banner columns are added only when a builder exists and is active, so an inactive
        // builder writes none of its values.
        if (hasNewBanners()) {
            v.put(DeviceSettingsColumn.SHOW_NEW_BANNERS.column(), true);
            v.put(DeviceSettingsColumn.NEW_BANNERS_TEXT.column(), newBannersSettings.text);
            v.put(DeviceSettingsColumn.NEW_BANNERS_ACTIVE_DAYS.column(), newBannersSettings.activeDays);
            v.put(DeviceSettingsColumn.NEW_BANNERS_TEXT_COLOR.column(), newBannersSettings.textColor);
            v.put(DeviceSettingsColumn.NEW_BANNERS_BACKGROUND.column(), newBannersSettings.backgroundColor);
        }
        v.put(DeviceSettingsColumn.OFFLINE_EXPIRATION_MINUTES.column(), offlineExpirationMinutes);
        v.put(DeviceSettingsColumn.OFFLINE_EXPIRATION_WIPE_DAYS.column(), offlineExpirationWipeDays);
        v.put(DeviceSettingsColumn.ANDROID_NOTIFY_UPGRADE_IF_VERSION_LESS_THAN.column(), androidNotifyUpgradeVersion);
        return v;
    }

    @Override
    public String[] getWhereArgs() {
        // One element, matching the single "?" in contentSourceWhereClause.
        return new String[]{contentSourceSlug};
    }

    @Override
    public String getWhereClause() {
        return contentSourceWhereClause;
    }

    public static DeviceSettingsMapper getFactory() {
        return DeviceSettingsMapper.INSTANCE;
    }

    public void setTopBarTextColor(final int topBarTextColor) {
        this.topBarTextColor = topBarTextColor;
    }

    public void setTermsOfUseUrl(final String termsOfUseUrl) {
        this.termsOfUseUrl = termsOfUseUrl;
    }

    public void setWatermark(WatermarkSettings watermark) {
        this.watermark = watermark;
    }

    public void setAddContentSourceMethodAtRoot(final boolean addContentSourceMethodAtRoot) {
        this.addContentSourceMethodAtRoot = addContentSourceMethodAtRoot;
    }

    public boolean isAddContentSourceMethodAtRoot() {
        return addContentSourceMethodAtRoot;
    }

    public void setAutoPreloadAudio(boolean autoPreloadAudio) {
        this.autoPreloadAudio = autoPreloadAudio;
    }

    public void setAutoPreloadVideo(boolean autoPreloadVideo) {
        this.autoPreloadVideo = autoPreloadVideo;
    }

    public boolean isAutoPreloadAudio() {
        return autoPreloadAudio;
    }

    public void setAutoPreloadPdf(boolean autoPreloadPdf) {
        this.autoPreloadPdf = autoPreloadPdf;
    }

    public boolean isAutoPreloadVideo() {
        return autoPreloadVideo;
    }

    public void setShowSyncStatus(boolean showSyncStatus) {
        this.showSyncStatus = showSyncStatus;
    }

    public boolean isAutoPreloadPdf() {
        return autoPreloadPdf;
    }

    public int getTopBarTextColor() {
        return topBarTextColor;
    }

    public boolean isTopBannerChannelTitleOn() {
        return topBannerChannelTitleOn;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setDefaultBrowseModel(BrowseModel defaultBrowseModel) {
        this.defaultBrowseModel = defaultBrowseModel;
    }

    public BrowseModel getDefaultBrowseModel() {
        return defaultBrowseModel;
    }

    public String getContentSourceSlug() {
        return contentSourceSlug;
    }

    public void setNewBannersSettings(NewBannersBuilder newBannersSettings) {
        this.newBannersSettings = newBannersSettings;
    }

    public void setImagesBaseUrl(String imagesBaseUrl) {
        this.imagesBaseUrl = imagesBaseUrl;
    }

    public String getImagesBaseUrl() {
        return imagesBaseUrl;
    }

    public WatermarkSettings getWatermark() {
        return watermark;
    }

    public String getTermsOfUseUrl() {
        return termsOfUseUrl;
    }

    public boolean isPromptForCustomSource() {
        return promptForCustomSource;
    }

    public void setPromptForCustomSource(boolean promptForCustomSource) {
        this.promptForCustomSource = promptForCustomSource;
    }

    public void setTopBannerChannelTitleOn(boolean topBannerChannelTitleOn) {
        this.topBannerChannelTitleOn = topBannerChannelTitleOn;
    }

    public boolean isShowSyncStatus() {
        return showSyncStatus;
    }

    public boolean isShowCollections() {
        return showCollections;
    }

    public void setShowCollections(boolean showCollections) {
        this.showCollections = showCollections;
    }

    @Override
    public String toString() {
        return "DeviceSettings[" +
                "contentSourceSlug=" + contentSourceSlug +
                ",topBarTextColor=" + topBarTextColor +
                ",topBannerChannelTitleOn=" + topBannerChannelTitleOn +
                ",promptForCustomSource=" + promptForCustomSource +
                ",addContentSourceMethodAtRoot=" + addContentSourceMethodAtRoot +
                ",autoPreloadAudio=" + autoPreloadAudio +
                ",autoPreloadVideo=" + autoPreloadVideo +
                ",autoPreloadDocuments=" + autoPreloadPdf +
                ",defaultBrowseModel=" + defaultBrowseModel +
                ",statusLabelColorById=" + statusLabelColorById +
                ",watermark=" + watermark +
                ",termsOfUseUrl=" + termsOfUseUrl +
                ",imagesBaseUrl=" + imagesBaseUrl +
                ",syncTime=" + syncTime + "]";
    }

    public boolean hasNewBanners() {
        // Both conditions are needed: a builder must be present and its active flag must be set.
        return newBannersSettings != null && newBannersSettings.active;
    }

    public int getNewBannersActiveDays() {
        return newBannersSettings == null ? 0 : newBannersSettings.activeDays;
    }

    public String getNewBannersText() {
        // An empty string, not null, when no banner settings exist, so callers can use the text
        // directly.
        return newBannersSettings == null ? "" : newBannersSettings.text;
    }

    public int getNewBannersTextColor() {
        return newBannersSettings == null ? 0 : newBannersSettings.textColor;
    }

    public int getNewBannersBackground() {
        return newBannersSettings == null ? 0 : newBannersSettings.backgroundColor;
    }

    /**
     * Converts status label colors map to string.
     */
    private static String serializeStatusLabelColors(Map<String, Integer> colors) {
        // Format: key0:color0;key1:color1;...
        // Keys are escaped, colors are written as hexadecimal.
        if (colors == null) {
            // An empty string stands for "no map", and parseStatusLabelColors returns null for it.
            return "";
        } else {
            StringBuilder sb = new StringBuilder();

            for (Map.Entry<String, Integer> e : colors.entrySet()) {
                // The key is escaped here, and parseStatusLabelColors reverses it with
                // AppUtils.urlDecodeUtf8.
                AppUtils.appendEscaped(e.getKey(), sb);

                // toHexString treats the int as unsigned, so opaque black, -16777216, is written
                // as "ff000000" with no minus sign.
                String colorHex = Integer.toHexString(e.getValue());
                sb.append(':').append(colorHex).append(';');
            }

            return sb.toString();
        }
    }

    /**
     * Converts status label colors map string to map.
     *
     * @see DeviceSettings#setStatusLabelColor(String, int)
     * @see DeviceSettings#normalizeKey(String)
     */
    static Map<String, Integer> parseStatusLabelColors(String str) {
        // The string which parses to status label colors map.
        // Format: key0:color0;key1:color1;...

        if (str == null || str.length() == 0) {
            return null;
        } else {
            // split drops trailing empty strings, so a final ';' adds no pair; ";" alone yields a
            // zero-length array.
            String[] keyValuePairs = str.split(";");

            // Reached with zero pairs for input made only of separators, such as ";;", which
            // returns null.
            if (keyValuePairs.length > 0) {
                Map<String, Integer> colors = new HashMap<String, Integer>();

                // Empty pairs between two separators, as in "a:1;;b:2", are skipped by the length
                // check.
                for (String pair : keyValuePairs) {
                    if (pair.length() > 0) {
                        try {
                            // A pair with no ':' leaves keyAndValue with one element, so reading
                            // index 1 throws; the catch below logs it and parsing moves on to the
                            // next pair.
                            String[] keyAndValue = pair.split(":");
                            String key = AppUtils.urlDecodeUtf8(keyAndValue[0]);

                            // parsed as long so that colors above Integer.MAX_VALUE wrap around to int
                            int color = (int) Long.parseLong(keyAndValue[1], 16);

                            // Example: "ff000000" parses as the long 4278190080, and the int cast
                            // gives -16777216, the value that was serialized.
                            colors.put(key, color);
                        } catch (RuntimeException e) {
                            // suppress it to not interrupt further parsing!
                            Logger.createDefault().logException(e);
                        }
                    }
                }

                // Can be an empty map if every pair failed to parse, which differs from the null
                // returned for empty input.
                return colors;
            } else {
                return null; // no colors
            }
        }
    }

    /**
     * Gets the color for the specified status label.
     *
     * @param statusLabel The status label.
     * @return The color if assigned; otherwise, zero.
     */
    public int getStatusLabelColor(String statusLabel, boolean shouldUseDefaultColor) {
        // With no map at all, every label resolves to 0, even when a default color is requested.
        if (this.statusLabelColorById != null) {
            // The label is normalized the same way setStatusLabelColor stores it. A null label
            // is looked up under the "[NONE]" key.
            Integer color = this.statusLabelColorById.get(normalizeKey(statusLabel));

            // The "[DEFAULT]" entry is consulted only when the caller asks for it and the label
            // itself has no color.
            if (color == null && shouldUseDefaultColor) {
                // Color for default status label (referred by special key).
                color = this.statusLabelColorById.get("[DEFAULT]");
            }

            // Zero is returned both for "no color" and for a color stored as 0, so callers cannot
            // tell the two apart.
            return color != null ? color : 0;
        } else {
            return 0; // no status labels
        }
    }

    /**
     * Sets the color for the specified status label.
     *
     * @param statusLabel The status label.
     * @param color       The color to assign.
     */
    public void setStatusLabelColor(String statusLabel, int color) {
        // The map is created on the first call, so statusLabelColorById goes from null to non-null
        // only here or by assignment elsewhere.
        Map<String, Integer> colors = this.statusLabelColorById;

        if (colors == null) {
            this.statusLabelColorById = colors = new HashMap<String, Integer>();
        }

        // A duplicate label that differs only in case overwrites the earlier color, because both
        // normalize to the same key.
        colors.put(normalizeKey(statusLabel), color);
    }

    public static String normalizeKey(String key) {
        // A fixed locale keeps uppercasing independent of the device language; Turkish rules, for
        // example, would turn "i" into a dotted capital and break lookups. A null key maps to
        // "[NONE]", so a label whose text is "[none]" shares that slot.
        return key != null ? key.toUpperCase(Locale.US) : "[NONE]"; // US is critical!
    }

    public int getOfflineExpirationMinutes() {
        return offlineExpirationMinutes;
    }

    public void setOfflineExpirationMinutes(int offlineExpirationMinutes) {
        this.offlineExpirationMinutes = offlineExpirationMinutes;
    }

    public boolean hasOfflineExpirationMinutes() {
        // Any value other than -1, including 0, counts as configured.
        return offlineExpirationMinutes != -1;
    }

    public int getOfflineExpirationWipeDays() {
        return offlineExpirationWipeDays;
    }

    public void setOfflineExpirationWipeDays(int offlineExpirationWipeDays) {
        this.offlineExpirationWipeDays = offlineExpirationWipeDays;
    }

    public boolean hasOfflineExpirationWipeDays() {
        // Same -1 rule as hasOfflineExpirationMinutes.
        return offlineExpirationWipeDays != -1;
    }

    public void setAndroidNotifyUpgradeVersion(String androidNotifyUpgradeVersion) {
        this.androidNotifyUpgradeVersion = androidNotifyUpgradeVersion;
    }

    public String getAndroidNotifyUpgradeVersion() {
        return androidNotifyUpgradeVersion;
    }

    /**
     * Notification type with the code it is stored under.
     */
    public static enum NotificationType {
        /**
         * These codes are what getContentValues stores, so changing one changes how existing rows
         * decode.
         */
        NONE(0),
        EMAIL(1),
        PUSH(2);


        final int code;

        private NotificationType(final int s) {
            this.code = s;
        }

        /**
         * Any code not listed falls back to NONE, so an unknown stored value such as 5 reads as
         * NONE.
         */
        public static NotificationType getInstance(int i) {
            if (i == NONE.code) return NONE;
            if (i == EMAIL.code) return EMAIL;
            if (i == PUSH.code) return PUSH;
            return NONE;
        }

        public int code() {
            return code;
        }
    }
}
