/*
 * Base for leaf catalog items. It adds a lazily cached ItemId, simple type checks, a JSON export
 * and an equality test to Asset. Subclasses supply the media type, index, date, document type,
 * watermark and download permission. writeJson reads those abstract values plus the downloader's
 * entry for this item's ItemId, so getItemId is what links an item to its stored media.
 */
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
		
		// The first call builds the id from slug, contentSource and the app context. Later calls
		// return that same instance, since this class never clears the field.
		if(cachedItemId == null)
			cachedItemId = ItemId.ofSlugs(slug, contentSource, getAppContext());
		
		return cachedItemId;
	}

	@Override
	public boolean isLeaf() {
		// Every AbstractItem reports itself as a leaf, whatever the subclass.
		return true;
	}

	public boolean isImage() {
		boolean isImage = false;

		// Non-playable items are never images. Playable ones are viewed as a Document and their
		// document type is compared with DocumentType.IMAGE.
		if (isPlayable()) {
			isImage = ((Document) this).getDocumentType() == DocumentType.IMAGE;
		}

		return isImage;
	}

	/**
	 * Returns true if the media item type is supported by SDK. Otherwise - not.
	 */
	public boolean isSupportedItemType() {

		
		// A subclass with no media type counts as unsupported instead of failing on the
		// isSupported call.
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

	public boolean isEpisode() {
		return isContainer();
	}

	public boolean isDocument() {
		return false;
	}

	/**
	 * Items whose asset may be used outside the app are kept unencrypted (MediaStoreType.PLAIN_STORE),
	 * so other apps can open them.
	 */
	public boolean isPlainStorable() {
		return canAccessAssetOffline();
	}
	
	public void writeJson(JsonWriter writer) throws IOException {
		writer.beginObject();
		
		writer.name("id").value(slug);
		writer.name("name").value(title);
		writer.name("description").value(subtitle);
		writer.name("url").value("mfly://item/" + slug);
		writer.name("thumbnailUrl").value("mfly://image/" + slug);
		writer.name("type").value(Utils.typeName(getDocumentType()));
		writer.name("date").value(Utils.formatDate(getDate()));
		writer.name("received").value(Utils.formatDate(getTimestamp()));
		writer.name("canDownloadAsset").value(canDownloadAsset());
		writer.name("canShare").value(canShare());
		writer.name("canAccessAssetOffline").value(canAccessAssetOffline());
		
		boolean existsAndExperienced;
		// launched is true only when the downloader holds an entry for this item's id and that
		// entry was launched or has an experienced status other than NONE. With no entry it is
		// false.
		final MediaEntry me = Zenveria.getInstance().getDownloader().findEntry(getItemId());
		if(me != null)
		{
			if(me.isLaunched() || me.getExperiencedStatus() != MediaEntry.ExperiencedStatus.NONE)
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
		
		writer.name("launched").value(existsAndExperienced);

		writer.endObject();
	}

	@Override
	public boolean matches(AbstractElement ae) {
		// A null argument passes the cast and yields false. Slug is not compared, so two items
		// with equal date, title and content type match.
		AbstractItem item = (AbstractItem) ae;
		
		return item != null &&
					item.getDate() == getDate() &&
					Utils.areEqual(title, item.title) &&
					Utils.areEqual(item.getContentType(), getContentType());
	}
}
