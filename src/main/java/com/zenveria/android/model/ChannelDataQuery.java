/*
 * Builds the SQL that selects every channel_data column for one channel, as matched by
 * ChannelData.SELECTION. The row itself is mapped by the inherited ChannelEntryMapper logic, and
 * the unordered, unlimited query is built once and reused.
 */
package com.zenveria.android.model;

import com.zenveria.android.database.column.ChannelDataColumn;
import com.zenveria.android.utils.AppUtils;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ChannelDataQuery extends ChannelEntryMapper {

    protected static final ChannelDataQuery INSTANCE = new ChannelDataQuery();

    private static final String[] PROJECTION = AppUtils.getColumnNames(ChannelDataColumn.values());

    private static final String ALL_QUERY = SQLiteQueryBuilder.buildQueryString(
            false, "channel_data", PROJECTION,
            ChannelData.SELECTION, null, null, null, null);

    /**
     * The argument order must follow the placeholders in ChannelData.SELECTION: channel slug, then
     * content source slug, then user.
     */
    public static String[] argsFor(final ChannelId id) {
        return argsOf(
                id.getChannelSlug(),
                id.getContentSourceSlug(),
                id.getUser());
    }

    public static String[] argsOf(final String channelSlug,
                                  final String contentSourceSlug,
                                  final String user) {
        return new String[]{channelSlug, contentSourceSlug, user};
    }

    @Override
    public String buildQuery(final String orderBy, final String limit) {
        // When both orderBy and limit are null, the prebuilt ALL_QUERY is reused; either one being
        // set builds a new string.
        return orderBy == null && limit == null ? ALL_QUERY :
                SQLiteQueryBuilder.buildQueryString(false, "channel_data", PROJECTION,
                        ChannelData.SELECTION, null, null, orderBy, limit);
    }

    /**
     * Rows are mapped one at a time through fromCursor; asking for a list throws
     * UnsupportedOperationException.
     */
    @Override
    public List<ChannelData> fromCursorList(Cursor cursor) {
        throw new UnsupportedOperationException();
    }
}
