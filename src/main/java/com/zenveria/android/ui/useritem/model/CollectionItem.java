/*
 * Model for a channel entry, built from a Channel element by fromElement, adding a position field.
 */
package com.zenveria.android.ui.useritem.model;

import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;

public class CollectionItem extends BaseItem {

	private int position;

	public static CollectionItem fromElement(AbstractElement e) {
		// Any element that is not a Channel throws ClassCastException here.
		Channel channel = (Channel) e;
		CollectionItem collectionItem = new CollectionItem();
		collectionItem.setProviderId(channel.slug);
		collectionItem.setMediaId(channel.contentSource);
		collectionItem.setOwnerId(channel.getAppContext());
		collectionItem.setTitle(channel.title);
		collectionItem.setSubtitle(channel.subtitle);
		// The position holds the channel's count.
		collectionItem.setPosition(channel.getCount());
		// The thumbnail URL is taken from the description field, as MediaItem also does.
		collectionItem.setThumbnailUrl(channel.description);
		return collectionItem;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
