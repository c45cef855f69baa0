/*
 * A related link attached to an episode, with slug, item type, URL, image URL and title. It is
 * built either from the current row of a database cursor or from an XML element's attributes, and
 * stored through save. Both factories trim the title and replace a missing one with an empty
 * string, so title is never null after either factory.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.Zenveria;

import net.sqlcipher.Cursor;

import org.xmlpull.v1.XmlPullParser;

public class SupportingItem {

	public String episodeSlug = null;
	public String title = null;
	public String url = null;
	public String imageUrl = null;
	public String slug = null;
	public String itemType = null;
	
	/**
	 * Reads only the cursor's current row. The caller positions the cursor and closes it.
	 */
	public static SupportingItem fromCursor(Cursor cursor) {		
		final SupportingItem item = new SupportingItem();
		
		item.episodeSlug = cursor.getString(cursor.getColumnIndex("episodeslug"));
		item.slug = cursor.getString(cursor.getColumnIndex("slug"));
		item.itemType = cursor.getString(cursor.getColumnIndex("itemtype"));
		item.url = cursor.getString(cursor.getColumnIndex("url"));
		item.imageUrl = cursor.getString(cursor.getColumnIndex("imageurl"));
		item.title = cursor.getString(cursor.getColumnIndex("title"));
		
		if(item.title != null)
			item.title = item.title.trim();
		else
			item.title = "";
		
		return item;
	}
	
	/**
	 * episodeSlug comes from the caller, since it is not read from the element's attributes.
	 */
	public static SupportingItem fromXml(XmlPullParser xmlParser, String episodeSlug) {
		final SupportingItem item = new SupportingItem();
		item.episodeSlug = episodeSlug;
		item.slug = xmlParser.getAttributeValue(null, "slug");
		item.itemType = xmlParser.getAttributeValue(null, "itemType");
		item.url = xmlParser.getAttributeValue(null, "url");
		item.imageUrl = xmlParser.getAttributeValue(null, "imageUrl");
		item.title = xmlParser.getAttributeValue(null, "title");
		
		if(item.title != null)
			item.title = item.title.trim();
		else
			item.title = "";
		
		return item;
	}

	public void save() {
		Zenveria.getDatabase().saveSupportingItem(this);
	}

	@Override
	public String toString() {
		// The 200-character initial capacity only sizes the buffer, and longer output still grows
		// it.
		return new StringBuffer(200).append("SupportingItem(")
				.append("episodeSlug=").append(episodeSlug).append(';')
				.append("title=").append(title).append(';')
				.append("url=").append(url).append(';')
				.append("imageUrl=").append(imageUrl).append(';')
				.append("itemType=").append(itemType).append(';')
				.append("slug=").append(slug)
			.append(')')
		.toString();
	}
}
