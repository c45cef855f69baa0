/*
 * Maps one channel's row to and from the channel_data table: the channel's identity, its parent's
 * slug, per-type element counts and a sync time. getContentValues builds the column values to
 * write. getWhereClause and getWhereArgs pick out the single row whose channel slug, content
 * source slug and user all match. The counts and sync time are volatile and can be replaced after
 * construction through setCounts and setSyncTime, so a record can be built first and filled in
 * before it is written.
 */
package com.zenveria.android.model;

import android.content.ContentValues;

import com.zenveria.android.database.column.ChannelDataColumn;
import com.zenveria.android.database.store.DbRecord;

public class ChannelData implements DbRecord<ChannelData> {
	/**
	 * The three placeholders must stay in the same order as the values returned by getWhereArgs:
	 * channel slug, content source slug, then user.
	 */
	final static String SELECTION = ChannelDataColumn.CHANNEL_SLUG + "=? AND "
			+ ChannelDataColumn.CONTENT_SOURCE_SLUG + "=? AND " + ChannelDataColumn.USER + "=?";
	
	private final ChannelId channel;
	private final ChannelId parent;
	private volatile ElementCounts counts;
	private volatile long syncTime;
	
	public ChannelData(ChannelId channel, ChannelId parent) {
		this(channel, parent, null);
	}
	
	public ChannelData(ChannelId channel, ChannelId parent, ElementCounts counts) {
		this.channel = channel;
		this.parent = parent;
		this.counts = counts;
	}

	/**
	 * The parent shares this channel's content source and user and differs only in slug; a null
	 * parentSlug gives a null parent.
	 */
	public ChannelData(ChannelId channel, String parentSlug, ElementCounts counts) {
		this(channel, parentSlug != null ? channel.withChannelSlug(parentSlug) : null, counts);
	}

	public static ChannelDataQuery getChannelQuery() {
		return ChannelDataQuery.INSTANCE;
	}

	public static ChannelListQuery getChildrenQuery() {
		return ChannelListQuery.INSTANCE;
	}

	@Override
	public String getTableName() {
		return "channel_data";
	}
	
	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	public void setCounts(ElementCounts counts) {
		this.counts = counts;
	}

	@Override
	public ContentValues getContentValues() {
		String channelSlug = this.channel.getChannelSlug();
		final ContentValues cv = new ContentValues();

		cv.put(ChannelDataColumn.CONTENT_SOURCE_SLUG.column(), this.channel.getContentSourceSlug());
		cv.put(ChannelDataColumn.CHANNEL_SLUG.column(), channelSlug);
		cv.put(ChannelDataColumn.USER.column(), this.channel.getUser());

		// A missing parent, a null parent slug, or a parent slug equal to the marker string below
		// all leave PARENT_SLUG out of the values instead of writing anything for it.
		if (this.parent != null) {
			String parentSlug = this.parent.getChannelSlug();
			if(parentSlug != null && !"@@@ROOT_CHANNEL_PARENT_NAME@@@".equals(parentSlug))
			{
				cv.put(ChannelDataColumn.PARENT_SLUG.column(), parentSlug);
			}
		}
	
		// Reads the volatile field once, so every count written comes from the same ElementCounts
		// even if setCounts runs meanwhile; with null counts no count or status label column is
		// written.
		final ElementCounts counts = getCounts();
		if (counts != null) {
			cv.put(ChannelDataColumn.CHANNEL_COUNT.column(), counts.getChannelCount());
			cv.put(ChannelDataColumn.AUDIO_COUNT.column(), counts.getAudioCount());
			cv.put(ChannelDataColumn.VIDEO_COUNT.column(), counts.getVideoCount());
			cv.put(ChannelDataColumn.IMAGE_COUNT.column(), counts.getImageCount());
			cv.put(ChannelDataColumn.PDF_COUNT.column(), counts.getPdfCount());
			cv.put(ChannelDataColumn.WWW_COUNT.column(), counts.getWwwCount());
			cv.put(ChannelDataColumn.YOUTUBE_COUNT.column(), counts.getYoutubeCount());
			cv.put(ChannelDataColumn.INTERACTIVE_COUNT.column(), counts.getInteractiveCount());
			cv.put(ChannelDataColumn.MSWORD_COUNT.column(), counts.getWordCount());
			cv.put(ChannelDataColumn.MSPOWERPOINT_COUNT.column(), counts.getPowerpointCount());
			cv.put(ChannelDataColumn.MSEXCEL_COUNT.column(), counts.getExcelCount());
			cv.put(ChannelDataColumn.UNKNOWN_COUNT.column(), counts.getUnknownCount());
			cv.put(ChannelDataColumn.IBOOK_COUNT.column(), counts.getIbookCount());
			cv.put(ChannelDataColumn.KEYNOTE_COUNT.column(), counts.getKeynoteCount());
			cv.put(ChannelDataColumn.STATUS_LABEL_NAMES.column(), counts.getStatusLabelsJson());
			cv.put(ChannelDataColumn.COUNTS_BY_STATUS_LABEL.column(), counts.getCountsByStatusLabelJson());
		}

		// set sync time only if one has been set
		if (this.syncTime > 0) {
			cv.put(ChannelDataColumn.SYNC_TIME.column(), this.syncTime);
		}
		return cv;
	}

	@Override
	public String getWhereClause() {
		return SELECTION;
	}

	@Override
	public String[] getWhereArgs() {
		return new String[] { this.channel.getChannelSlug(), this.channel.getContentSourceSlug(),
				this.channel.getUser() };
	}
	
	public ChannelId getChannel() {
		return this.channel;
	}

	public int getChannelCount() {
		ElementCounts counts = this.counts;
		// Returns -1 when no counts have been set, so callers can tell an unknown count from a
		// count of zero.
		return (counts != null) ? counts.getChannelCount() : -1;
	}
	
	public long getSyncTime() {
		return this.syncTime;
	}
	
	/**
	 * A sync time of zero or less, which is the field's default, counts as never synced.
	 */
	public boolean hasSyncTime() {
		return this.syncTime > 0;
	}
	
	public ElementCounts getCounts() {
		return this.counts;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("ChannelData")
				.append('[').append("syncTime=").append(this.syncTime).append(",channel=")
				.append(this.channel).append(",parent=").append(this.parent).append(']').toString();
	}
}
