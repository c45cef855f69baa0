/*
 * Lists the child channels of one channel. The query selects every channel_data column for rows
 * whose parent slug, content source slug and user equal the arguments, and fromCursorList turns
 * each row into a ChannelData. argsFor passes the channel's own slug as the parent slug, so the
 * rows returned are that channel's children. Counts are rebuilt only for rows with a positive sync
 * time, as in the inherited single-row mapper.
 */
package com.zenveria.android.model;

import static com.zenveria.android.database.column.ChannelDataColumn.*;

import com.zenveria.android.database.column.ChannelDataColumn;
import com.zenveria.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ChannelListQuery extends ChannelEntryMapper {

    protected static final ChannelListQuery INSTANCE = new ChannelListQuery();

    private static final String[] PROJECTION = AppUtils.getColumnNames(ChannelDataColumn.values());

    /**
     * The placeholders run parent slug, content source slug, user, and argsOf must return its
     * values in exactly this order.
     */
    private static final String SELECTION =
            PARENT_SLUG + "=? AND " +
            CONTENT_SOURCE_SLUG + "=? AND " +
            USER + "=?";

    private static final String ALL_QUERY  = SQLiteQueryBuilder.buildQueryString(
            false, "channel_data", PROJECTION,
            SELECTION, null, null, null, null);

    /**
     * The channel's own slug fills the parent slug placeholder, so the query finds the rows whose
     * parent is this channel.
     */
    public static String[] argsFor(final ChannelId id) {
        return argsOf(id.getChannelSlug(), id.getContentSourceSlug(), id.getUser());
    }

    public static String[] argsOf(final String channelSlug,
                                  final String contentSourceSlug,
                                  final String user) {
        return new String[]{channelSlug, contentSourceSlug, user};
    }

    @Override
    public String buildQuery(final String orderBy, final String limit) {
        // Both null reuses the prebuilt ALL_QUERY; any ordering or limit builds a new string.
        return orderBy == null && limit == null ? ALL_QUERY :
                SQLiteQueryBuilder.buildQueryString(false, "channel_data", PROJECTION,
                        SELECTION, null, null, orderBy, limit);
    }

    @Override
    public List<ChannelData> fromCursorList(final Cursor cursor) {
        final List<ChannelData> channelDataList = new ArrayList<>();
        // A null or empty cursor gives an empty, modifiable list rather than null.
        if (cursor == null || cursor.getCount() == 0) {
            return channelDataList;
        }

        // The column indexes are looked up once here rather than for every row.
        int CHANNEL_SLUG_INDEX =CHANNEL_SLUG.index();
        int SYNC_TIME_INDEX = SYNC_TIME.index();
        int CHANNEL_COUNT_INDEX = CHANNEL_COUNT.index();
        int AUDIO_COUNT_INDEX = AUDIO_COUNT.index();
        int VIDEO_COUNT_INDEX = VIDEO_COUNT.index();
        int IMAGE_COUNT_INDEX = IMAGE_COUNT.index();
        int PDF_COUNT_INDEX = PDF_COUNT.index();
        int WWW_COUNT_INDEX = WWW_COUNT.index();
        int YOUTUBE_COUNT_INDEX = YOUTUBE_COUNT.index();
        int INTERACTIVE_COUNT_INDEX = INTERACTIVE_COUNT.index();
        int MSWORD_COUNT_INDEX = MSWORD_COUNT.index();
        int MSPOWERPOINT_COUNT_INDEX = MSPOWERPOINT_COUNT.index();
        int MSEXCEL_COUNT_INDEX = MSEXCEL_COUNT.index();
        int UNKNOWN_COUNT_INDEX = UNKNOWN_COUNT.index();
        int IBOOK_COUNT_INDEX = IBOOK_COUNT.index();
        int KEYNOTE_COUNT_INDEX = KEYNOTE_COUNT.index();

        // getCount is above zero at this point, so moveToFirst lands on a row and the do-while can
        // read it before calling moveToNext.
        cursor.moveToFirst();
        // These are read once from the first row: the selection fixes content source slug, parent
        // slug and user to the query arguments, so every row carries the same three values.
        final String contentSourceSlug = cursor.getString(CONTENT_SOURCE_SLUG.index());
        final String parentSlug = cursor.getString(PARENT_SLUG.index());
        final String user = cursor.getString(USER.index());


        do {
            //---------------------------------------------------------------------
            // Extract all the columns/fields in this database row/cursor:
            //---------------------------------------------------------------------
            final String channelSlug = cursor.getString(CHANNEL_SLUG_INDEX);
            final long syncTime = cursor.getLong(SYNC_TIME_INDEX);

            //---------------------------------------------------------------------
            // Construct an ElementCounts if the ChannelData has been synchronized
            // to reflect the current content:
            //---------------------------------------------------------------------
            ElementCounts counts = null;
            // Rows with a sync time of zero or less get null counts; for example, a child with
            // syncTime 0 still appears in the list, but without counts.
            if (syncTime > 0) {
                counts = new ElementCounts();
                counts.setChannelCount(cursor.getInt(CHANNEL_COUNT_INDEX));
                counts.setAudioCount(cursor.getInt(AUDIO_COUNT_INDEX));
                counts.setVideoCount(cursor.getInt(VIDEO_COUNT_INDEX));
                counts.setImageCount(cursor.getInt(IMAGE_COUNT_INDEX));
                counts.setPdfCount(cursor.getInt(PDF_COUNT_INDEX));
                counts.setWwwCount(cursor.getInt(WWW_COUNT_INDEX));
                counts.setYoutubeCount(cursor.getInt(YOUTUBE_COUNT_INDEX));
                counts.setInteractiveCount(cursor.getInt(INTERACTIVE_COUNT_INDEX));
                counts.setWordCount(cursor.getInt(MSWORD_COUNT_INDEX));
                counts.setPowerpointCount(cursor.getInt(MSPOWERPOINT_COUNT_INDEX));
                counts.setExcelCount(cursor.getInt(MSEXCEL_COUNT_INDEX));
                counts.setUnknownCount(cursor.getInt(UNKNOWN_COUNT_INDEX));
                counts.setIbookCount(cursor.getInt(IBOOK_COUNT_INDEX));
                counts.setKeynoteCount(cursor.getInt(KEYNOTE_COUNT_INDEX));
                counts.setStatusLabelsJson(cursor.getString(STATUS_LABEL_NAMES.index()), cursor.getString(COUNTS_BY_STATUS_LABEL.index()));
            }

            //---------------------------------------------------------------------
            // And finally create the ChannelData...
            //---------------------------------------------------------------------
            final ChannelData data = new ChannelData(
                    ChannelId.ofSlugs(channelSlug, contentSourceSlug, user),
                    parentSlug,
                    counts);

            data.setSyncTime(syncTime);
            // Rows are added in cursor order, so any orderBy passed to buildQuery decides the
            // order of the list.
            channelDataList.add(data);

        } while ( cursor.moveToNext());

        return channelDataList;
    }
}
