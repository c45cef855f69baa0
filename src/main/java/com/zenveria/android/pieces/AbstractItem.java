package com.zenveria.android.pieces;

import android.os.Parcel;

import com.google.gson.stream.JsonWriter;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.WatermarkInfo;
import com.zenveria.android.utils.Utils;

import java.io.IOException;

public abstract class AbstractItem extends Asset {

	public AbstractItem(Parcel parcel) {
		super(parcel);
	}

	public AbstractItem(String slug, String contentSourceSlug, String tag) {
		super(slug, contentSourceSlug, tag);
	}
	
	/**
	 * contains slug, contentSourceSlug and app context
	 * it's transient so it's not persisted
	 */
	private transient volatile ItemId cachedItemId;
	
	/** It will do the cache for you, note that it does not persist */
	public ItemId getItemId() {
		
		// Not synchronized: concurrent first calls may each build an ItemId; volatile makes
		// whichever one is stored visible to other threads.
		if(cachedItemId == null)
			cachedItemId = ItemId.ofSlugs(slug, contentSourceSlug, getAppContext());
		
		return cachedItemId;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	public boolean isImage() {
		boolean isImage = false;

		// Non-playable items always report false; playable ones are treated as a Document.
		if (isPlayable()) {
			isImage = ((Document) this).getDocumentType() == DocumentType.IMAGE;
		}

		return isImage;
	}

	/**
	 * Returns true if the media item type is supported by SDK. Otherwise - not.
	 */
	public boolean isSupportedItemType() {

		
		if(getMediaItemType() == null)
			return false;
		
		return getMediaItemType().isSupported();
	}

	public abstract MediaItemType getMediaItemType();
	public abstract int getIndex();
	public abstract long getDate();
	public abstract DocumentType getDocumentType();
	public abstract WatermarkInfo getWatermarkInfo();

	public abstract boolean canDownloadAsset();
	
	public void writeJson(JsonWriter writer) throws IOException {
		writer.d();
		
		writer.a("id").b(slug);
		writer.a("name").b(title);
		writer.a("description").b(subtitle);
		writer.a("url").b("mfly://item/" + slug);
		writer.a("thumbnailUrl").b("mfly://image/" + slug);
		writer.a("type").b(Utils.typeName(getDocumentType()));
		writer.a("date").b(Utils.formatDate(getDate()));
		writer.a("received").b(Utils.formatDate(getTimestamp()));
		writer.a("canDownloadAsset").a(canDownloadAsset());
		writer.a("canShare").a(canShare());
		writer.a("canAccessAssetOffline").a(canAccessAssetOffline());
		
		// True only when an entry exists and is viewed or has an experienced status other than
		// NONE; a missing entry counts as not launched.
		boolean existsAndExperienced;
		final MediaEntry me = Zenveria.getInstance().getEntryManager().getEntry(getItemId());
		if(me != null)
		{
			if(me.isViewed() || me.getExperiencedStatus() != MediaEntry.ExperiencedStatus.NONE)
			{
				existsAndExperienced = true;
			}
			else
			{
				existsAndExperienced = false;
			}
		}
		else
			existsAndExperienced = false;
		
		writer.a("launched").a(existsAndExperienced);

		writer.e();
	}

	@Override
	public boolean matches(AbstractElement ae) {
		// A null argument yields false; an argument that is not an AbstractItem throws
		// ClassCastException at the cast.
		AbstractItem item = (AbstractItem) ae;
		
		return item != null &&
					item.getDate() == getDate() &&
					Utils.areEqual(title, item.title) &&
					item.getContentType().equals(getContentType());
	}
}
