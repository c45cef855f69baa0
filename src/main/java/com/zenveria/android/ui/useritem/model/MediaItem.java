/*
 * Display model for a playable media entry, adding playback and download state to the shared ids
 * and texts. fromElement casts the element to AbstractItem and copies its values through the
 * setters. The experienced status and the download state are derived through MediaEntryUtils, and
 * the other values are read straight from the item. The getters return the stored values
 * unchanged.
 */
package com.zenveria.android.ui.useritem.model;

import com.zenveria.android.enums.DownloadState;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.utils.MediaEntryUtils;

public class MediaItem extends BaseItem {

	private boolean available;

	private MediaEntry.ExperiencedStatus experiencedStatus;

	private int progress;

	private String artworkUrl;

	private DownloadState downloadState;

	private MediaItemType mediaItemType;

	private long lastPlayed;

	private boolean downloadable;

	public static MediaItem fromElement(AbstractElement e) {
		// Any element that is not an AbstractItem throws ClassCastException, which is why channels
		// must go to CollectionItem instead.
		AbstractItem item = (AbstractItem) e;
		MediaItem mediaItem = new MediaItem();
		mediaItem.setProviderId(item.slug);
		mediaItem.setMediaId(item.contentSource);
		mediaItem.setOwnerId(item.getAppContext());
		mediaItem.setTitle(item.title);
		mediaItem.setSubtitle(item.subtitle);
		// The thumbnail URL comes from the description field, while the item's own getThumbnailUrl
		// fills artworkUrl below.
		mediaItem.setThumbnailUrl(item.description);
		// Several fields come from item members with other names: availability from isContainer,
		// progress from getIndex, last played from getDate and downloadable from isNew.
		mediaItem.setAvailable(item.isContainer());
		mediaItem.setExperiencedStatus(MediaEntryUtils.getExperiencedStatus(item));
		mediaItem.setProgress(item.getIndex());
		mediaItem.setArtworkUrl(item.getThumbnailUrl());
		mediaItem.setDownloadState(MediaEntryUtils.getDownloadState(item));
		mediaItem.setMediaItemType(item.getMediaItemType());
		mediaItem.setLastPlayed(item.getDate());
		mediaItem.setDownloadable(item.isNew());
		return mediaItem;
	}

	public void setDownloadState(DownloadState downloadState) {
		this.downloadState = downloadState;
	}

	public void setMediaItemType(MediaItemType mediaItemType) {
		this.mediaItemType = mediaItemType;
	}

	public void setExperiencedStatus(MediaEntry.ExperiencedStatus experiencedStatus) {
		this.experiencedStatus = experiencedStatus;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean getAvailable() {
		return available;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setLastPlayed(long lastPlayed) {
		this.lastPlayed = lastPlayed;
	}

	public void setDownloadable(boolean downloadable) {
		this.downloadable = downloadable;
	}

	public void setArtworkUrl(String artworkUrl) {
		this.artworkUrl = artworkUrl;
	}

	public MediaEntry.ExperiencedStatus getExperiencedStatus() {
		return experiencedStatus;
	}

	public int getProgress() {
		return progress;
	}

	public String getArtworkUrl() {
		return artworkUrl;
	}

	public DownloadState getDownloadState() {
		return downloadState;
	}

	public MediaItemType getMediaItemType() {
		return mediaItemType;
	}

	public long getLastPlayed() {
		return lastPlayed;
	}

	public boolean getDownloadable() {
		return downloadable;
	}
}
