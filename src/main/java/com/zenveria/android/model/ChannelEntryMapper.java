/*
 * Turns the row a channel_data cursor is on into a ChannelData. It reads the slugs, user and sync
 * time, and rebuilds the ElementCounts only when that row has a positive sync time. The query
 * subclasses inherit this mapping and supply their own SQL and list handling.
 */
package com.zenveria.android.model;

import static com.zenveria.android.database.column.ChannelDataColumn.*;

import com.zenveria.android.database.cursor.RowMapper;
import com.zenveria.android.database.store.DbRecord;

import net.sqlcipher.Cursor;

abstract class ChannelEntryMapper implements RowMapper<ChannelData> {

    @Override
    public ChannelData fromCursor(final Cursor cursor) {
        // This reads only the row the cursor is on and never moves the cursor, so the caller must
        // position it first.
        return toEntry(cursor);
    }

    public ChannelData toEntry(final Cursor cursor) {
        //---------------------------------------------------------------------
        // Extract all the columns/fields in this database row/cursor:
        //---------------------------------------------------------------------
        final String contentSourceSlug = cursor.getString(CONTENT_SOURCE_SLUG.index());
        final String channelSlug = cursor.getString(CHANNEL_SLUG.index());
        final String parentSlug = cursor.getString(PARENT_SLUG.index());
        final String user = cursor.getString(USER.index());
        final long syncTime = cursor.getLong(SYNC_TIME.index());

        //---------------------------------------------------------------------
        // Construct an ElementCounts if the ChannelData has been synchronized
        // to reflect the current content:
        //---------------------------------------------------------------------
        ElementCounts counts = null;
        // A sync time of zero or less means no counts were stored, so the count columns are
        // ignored and the ChannelData gets null counts; for example, syncTime 0 gives counts null.
        if (syncTime > 0) {
            counts = new ElementCounts();
            counts.setChannelCount(cursor.getInt(CHANNEL_COUNT.index()));
            counts.setAudioCount(cursor.getInt(AUDIO_COUNT.index()));
            counts.setVideoCount(cursor.getInt(VIDEO_COUNT.index()));
            counts.setImageCount(cursor.getInt(IMAGE_COUNT.index()));
            counts.setPdfCount(cursor.getInt(PDF_COUNT.index()));
            counts.setWwwCount(cursor.getInt(WWW_COUNT.index()));
            counts.setYoutubeCount(cursor.getInt(YOUTUBE_COUNT.index()));
            counts.setInteractiveCount(cursor.getInt(INTERACTIVE_COUNT.index()));
            counts.setWordCount(cursor.getInt(MSWORD_COUNT.index()));
            counts.setPowerpointCount(cursor.getInt(MSPOWERPOINT_COUNT.index()));
            counts.setExcelCount(cursor.getInt(MSEXCEL_COUNT.index()));
            counts.setUnknownCount(cursor.getInt(UNKNOWN_COUNT.index()));
            counts.setIbookCount(cursor.getInt(IBOOK_COUNT.index()));
            counts.setKeynoteCount(cursor.getInt(KEYNOTE_COUNT.index()));
            // A null value in either JSON column leaves that part of the label breakdown unset.
            counts.setStatusLabelsJson(cursor.getString(STATUS_LABEL_NAMES.index()), cursor.getString(COUNTS_BY_STATUS_LABEL.index()));
        }

        //---------------------------------------------------------------------
        // And finally create the ChannelData...
        //---------------------------------------------------------------------
        final ChannelData data = new ChannelData(
                 ChannelId.ofSlugs(channelSlug, contentSourceSlug, user),
                 parentSlug,
                 counts);

        // The raw sync time is kept even when it is zero, so callers can still tell that the row
        // was never synced.
        data.setSyncTime(syncTime);
        return data;
    }
}
