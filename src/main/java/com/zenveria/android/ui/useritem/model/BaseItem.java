/*
 * Serializable display model for one browsable entry. It holds three identifying slugs plus a
 * title, subtitle and thumbnail URL. Subclasses fill these fields from a source element,
 * CollectionItem for channels and MediaItem for other items. getItemId recombines the three slugs
 * into an ItemId on each call.
 */
package com.zenveria.android.ui.useritem.model;

import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseItem implements Serializable {

	/**
	 * In both subclass factories the provider id comes from the element's slug, the media id from
	 * its contentSource and the owner id from its app context.
	 */
	private String providerId;

	private String mediaId;

	private String ownerId;

	private String title;

	private String subtitle;

	private String thumbnailUrl;

	/**
	 * Elements reporting isChannel() become CollectionItems and all others become MediaItems.
	 * Order and size follow the input. Each branch casts, to Channel or AbstractItem, so a
	 * mismatched element throws.
	 */
	public static List<BaseItem> fromElements(List<? extends AbstractElement> elements) {
		// Presized to the input, since exactly one output is added per element.
		List<BaseItem> result = new ArrayList<BaseItem>(elements.size());
		for (AbstractElement e : elements) {
			if (e.isChannel()) {
				result.add(CollectionItem.fromElement(e));
			} else {
				result.add(MediaItem.fromElement(e));
			}
		}
		return result;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * Built fresh on each call, so it always reflects the current slugs set through the setters.
	 */
	public ItemId getItemId() {
		return ItemId.ofSlugs(providerId, mediaId, ownerId);
	}
}
