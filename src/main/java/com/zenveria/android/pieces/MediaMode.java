/*
 * Describes one playable encoding of an episode (container, codecs, bitrate, frame rate, size, URL
 * and streaming endpoint), tagged with three identity strings. Modes come in from XML via fromXml
 * and are stored by saveAll. They are read back from database cursors by readList, which takes
 * every matching row, or readOne, which takes the first row of a query by height and bitrate. Both
 * readers log any exception and return what they have, so callers get an empty or partial list, or
 * null, rather than an error.
 */
package com.zenveria.android.pieces;

import android.text.TextUtils;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.model.ItemId;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

import org.xmlpull.v1.XmlPullParser;

public class MediaMode {

	/**
	 * Starts as ContainerType.NULL, a value that saveAll does not persist unless a factory assigns
	 * MP4, HLS or FLV.
	 */
	private ContainerType containerType = ContainerType.NULL;
	
	/**
	 * Placeholder whose three identity strings are null and whose numeric fields are zero.
	 */
	public final static MediaMode EMPTY = new MediaMode(null, null, null);
	
	private String streamingServer;
	private String streamingResource;
	
	/**
	 * The identity strings are filled in constructor order. fromXml passes the ItemId's content
	 * source slug, item slug and user, while the cursor readers pass the episode's contentSource,
	 * slug and app context. saveAll uses them as the key for deleting old rows.
	 */
	public final String itemType;
	public final String itemSlug;
	public final String itemId;
	
	public String contentType;
	public String url;
	public String audioCodec;
	public String videoCodec;

	public int bitrate;
	/**
	 * Raw frame rate text, kept alongside frameRateValue. An XML element without the attribute
	 * leaves it empty, while a database row can set it to null.
	 */
	public String frameRate = "";
	
	public float frameRateValue;
	
	public int height;
	public int width;
	
	private MediaMode(String itemType, String itemSlug, String itemId) {
		
		this.itemType = itemType;
		this.itemSlug = itemSlug;
		this.itemId = itemId;
	}
	
	/** Reads a media mode from the attributes of the current XML element. */
	public static MediaMode fromXml(XmlPullParser xmlParser, ItemId itemId) {
		// contentType is not read here and stays null for modes built from XML.
		MediaMode obj = new MediaMode(itemId.getContentSourceSlug(), itemId.getItemSlug(), itemId.getUser());
		
		obj.url = xmlParser.getAttributeValue(null, "url");
		obj.containerType = ContainerType.parse(xmlParser.getAttributeValue(null, "containerType"));
		obj.audioCodec = xmlParser.getAttributeValue(null, "audioCodec");
		obj.videoCodec = xmlParser.getAttributeValue(null, "videoCodec");
		String bitrateStr = xmlParser.getAttributeValue(null, "bitRate");
		if (!TextUtils.isEmpty(bitrateStr)) {
			// Parsed as a double and truncated, so "1500.7" gives 1500. A missing or empty
			// attribute leaves 0, and non-numeric text throws NumberFormatException out of this
			// method.
			obj.bitrate = (int)Double.parseDouble(bitrateStr);
		}
		
		String frameRateStr = xmlParser.getAttributeValue(null, "frameRate");
		if (!TextUtils.isEmpty(frameRateStr)) {
			obj.frameRate = frameRateStr;
			// Both forms are kept: "29.97" is stored as text and as 29.97f.
			obj.frameRateValue = Float.parseFloat(frameRateStr);
		}
		
		String heightStr = xmlParser.getAttributeValue(null, "height");
		if (!TextUtils.isEmpty(heightStr)) {
			// Height and width accept only integer text, so "720.0" throws NumberFormatException.
			obj.height = Integer.parseInt(heightStr);
		}
		
		String widthStr = xmlParser.getAttributeValue(null, "width");
		if (!TextUtils.isEmpty(widthStr)) {
			obj.width = Integer.parseInt(widthStr);
		}
		
		obj.streamingServer = xmlParser.getAttributeValue(null, "streamingServer");
		obj.streamingResource = xmlParser.getAttributeValue(null, "streamingResource");

		return obj;
	}
	
	public static ArrayList<MediaMode> loadAllForEpisode(final Episode episode) {
		// Returns all media modes stored for the episode's ItemId, in the order the query returns
		// them.
		return readList(Zenveria.getDatabase().queryMediaModes(episode.getItemId()), episode);
	}
	
	private static ArrayList<MediaMode> readList(Cursor videoModeCursor, Episode episode) {
		ArrayList<MediaMode> result = new ArrayList<MediaMode>();
		
		try {
			// Column indexes are looked up once, before the loop, and reused for every row.
			final int columnBitrateIdx = videoModeCursor.getColumnIndex("bitrate");
			final int columnFrameRateIdx = videoModeCursor.getColumnIndex("framerate");
			final int columnUrlIdx = videoModeCursor.getColumnIndex("url");
			final int columnStreamingServerIdx = videoModeCursor.getColumnIndex("streamingServer");
			final int columnStreamingResourceIdx = videoModeCursor.getColumnIndex("streamingResource");
			final int columnContentTypeIdx = videoModeCursor.getColumnIndex("contentType");
			final int columnContainerTypeIdx = videoModeCursor.getColumnIndex("containerType");
			final int columnAudioCodecIdx = videoModeCursor.getColumnIndex("audioCodec");
			final int columnVideoCodecIdx = videoModeCursor.getColumnIndex("videoCodec");
			final int columnWidthIdx = videoModeCursor.getColumnIndex("width");
			final int columnHeightIdx = videoModeCursor.getColumnIndex("height");
			
			while (videoModeCursor.moveToNext()) {
								
				// Each row takes its identity from the episode rather than from the row.
				MediaMode obj = new MediaMode(episode.contentSource, episode.slug, episode.getAppContext());
				obj.bitrate = videoModeCursor.getInt(columnBitrateIdx);
				
				obj.frameRate = videoModeCursor.getString(columnFrameRateIdx);
				try {
					// A null or non-numeric frame rate leaves frameRateValue at 0 while frameRate
					// keeps the raw text.
					obj.frameRateValue = Float.parseFloat(obj.frameRate);
				} catch (Exception e) {}
				
				obj.url = videoModeCursor.getString(columnUrlIdx);
				obj.streamingServer = videoModeCursor.getString(columnStreamingServerIdx);
				obj.streamingResource = videoModeCursor.getString(columnStreamingResourceIdx);
				
				obj.contentType = videoModeCursor.getString(columnContentTypeIdx);
				obj.containerType = ContainerType.parse(videoModeCursor.getString(columnContainerTypeIdx));
				obj.audioCodec = videoModeCursor.getString(columnAudioCodecIdx);
				obj.videoCodec = videoModeCursor.getString(columnVideoCodecIdx);
				obj.width = videoModeCursor.getInt(columnWidthIdx);
				obj.height = videoModeCursor.getInt(columnHeightIdx);
				
				result.add(obj);
			}
		} catch (Exception e) {
			Logger.createDefault().logException(e);
		} finally {
			if (videoModeCursor != null) {
				videoModeCursor.close();
			}
		}
		return result;
	}
	
	public static void saveAll(List<MediaMode> vms)
	{
		// An empty list returns before the delete, so existing rows stay.
		if (vms.isEmpty())
			return;
		
		final MediaMode firstVideoMode = vms.get(0); 
		// Old rows are deleted using only the first mode's identity, so the list is expected to
		// hold modes of a single episode.
		Zenveria.getDatabase().deleteMediaModes(firstVideoMode.itemType, firstVideoMode.itemSlug, firstVideoMode.itemId);
		
		for (MediaMode vm : vms)
		{
			// Only MP4, HLS and FLV modes are written. Modes with other container types are not
			// saved, and because the delete already ran, their old rows are gone as well.
			switch (vm.containerType)
			{
				case MP4:
				case HLS:
				case FLV:
					Zenveria.getDatabase().saveMediaMode(vm);
					break;
				default:
					break;
			}
		}
	}
	
	public static MediaMode findVariant(Episode episode, int height, int bitrate) {
		// Looks up an MP4 mode for the episode by height and bitrate. The database query decides
		// which row comes first and so which mode is returned.
		Cursor mediaVariantCursor = Zenveria.getDatabase().queryMp4MediaMode(episode.contentSource, episode.slug, episode.getAppContext(), height, bitrate);
		return readOne(mediaVariantCursor, episode);
	}
	
	public static MediaMode findAlternateVariant(Episode episode, int height, int bitrate) {
		// Same lookup as findVariant, but against HLS modes.
		Cursor mediaVariantCursor = Zenveria.getDatabase().queryHlsMediaMode(episode.contentSource, episode.slug, episode.getAppContext(), height, bitrate);
		return readOne(mediaVariantCursor, episode);
	}
	
    private static MediaMode readOne(Cursor videoModeCursor, Episode episode) {
        MediaMode result = null;

        try {
            final int columnBitrateIdx = videoModeCursor.getColumnIndex("bitrate");
            final int columnFrameRateIdx = videoModeCursor.getColumnIndex("framerate");
            final int columnUrlIdx = videoModeCursor.getColumnIndex("url");
            final int columnStreamingServerIdx = videoModeCursor.getColumnIndex("streamingServer");
            final int columnStreamingResourceIdx = videoModeCursor.getColumnIndex("streamingResource");
            final int columnContentTypeIdx = videoModeCursor.getColumnIndex("contentType");
            final int columnContainerTypeIdx = videoModeCursor.getColumnIndex("containerType");
            final int columnAudioCodecIdx = videoModeCursor.getColumnIndex("audioCodec");
            final int columnVideoCodecIdx = videoModeCursor.getColumnIndex("videoCodec");
            final int columnWidthIdx = videoModeCursor.getColumnIndex("width");
            final int columnHeightIdx = videoModeCursor.getColumnIndex("height");

            // Only the first row is read. With no rows, or on any exception, the result stays
            // null.
            if (videoModeCursor.moveToFirst()) {
                MediaMode obj = new MediaMode(episode.contentSource, episode.slug, episode.getAppContext());
                obj.bitrate = videoModeCursor.getInt(columnBitrateIdx);

                obj.frameRate = videoModeCursor.getString(columnFrameRateIdx);
                try {
                    obj.frameRateValue = Float.parseFloat(obj.frameRate);
                } catch (Exception e) {}

                obj.url = videoModeCursor.getString(columnUrlIdx);
                obj.streamingServer = videoModeCursor.getString(columnStreamingServerIdx);
                obj.streamingResource = videoModeCursor.getString(columnStreamingResourceIdx);

                obj.contentType = videoModeCursor.getString(columnContentTypeIdx);
                obj.containerType = ContainerType.parse(videoModeCursor.getString(columnContainerTypeIdx));
                obj.audioCodec = videoModeCursor.getString(columnAudioCodecIdx);
                obj.videoCodec = videoModeCursor.getString(columnVideoCodecIdx);
                obj.width = videoModeCursor.getInt(columnWidthIdx);
                obj.height = videoModeCursor.getInt(columnHeightIdx);

                result = obj;
            }
        } catch (Exception e) {
            Logger.createDefault().logException(e);
        } finally {
            if (videoModeCursor != null) {
                videoModeCursor.close();
            }
        }
        return result;
    }

	public static ArrayList<MediaMode> loadAllCachedForEpisode(final Episode episode) {
		// Same as loadAllForEpisode, but through the query for flash modes.
		return readList(Zenveria.getDatabase().queryFlashMediaModes(episode.getItemId()), episode);
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public String getStreamingServer() {
		return streamingServer;
	}

	public String getStreamingResource() {
		return streamingResource;
	}
	
	@Override
	public String toString() {
		return "MediaMode[container=" + containerType + ",size=" + width + "x" + height + ",bitrate=" + bitrate
				+ ",fps=" + frameRate + ",url=" + url + "]";
	}
}
