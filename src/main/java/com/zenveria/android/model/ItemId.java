/*
 * Identifies an item by its slug, its content source slug and its user, and the last two form its
 * ContextId. It is built through ofSlugs and the helpers layered on it, which reject null parts,
 * or read in bulk from a database cursor by fromCursor. It is Serializable as well as Parcelable.
 * The cached context is transient and left out of both, so it is rebuilt on demand after either
 * round trip. Equality covers all three strings, and the hash uses the same scheme as ChannelId.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public final class ItemId implements Parcelable, Serializable {
	/** slug of this item */
	private final String itemSlug;
	/** slug of this item's content source */
	private final String contentSourceSlug;
	/** user of this item's context */
	private final String user;
	/** unique context for this item (i.e. content source + user) */
	private transient volatile ContextId context;

	/**
	 * Field order here must match writeToParcel: item slug, content source slug, user.
	 */
	ItemId(Parcel parcel) {
		// read itemSlug
		this.itemSlug = parcel.readString();

		// read contentSource slug
		this.contentSourceSlug = parcel.readString();

		// read user
		this.user = parcel.readString();
	}

	private ItemId(String itemSlug, String contentSourceSlug, String user) {
		super();
		this.contentSourceSlug = contentSourceSlug;
		this.itemSlug = itemSlug;
		this.user = user;
	}

	public static ItemId ofElement(AbstractElement elem) {
		// Uses the element's slug and content source, and takes its application context as the
		// user.
		return ofSlugs(elem.slug, elem.contentSource, elem.getAppContext());
	}

	public static ItemId ofEntry(MediaEntry entry) {
		return entry.getItemId();
	}

	public static ItemId ofItem(AbstractItem item) {
		return item.getItemId();
	}

	public static ItemId of(String itemSlug, ContextId context) {
		return ofSlugs(itemSlug, context.getContentSourceSlug(), context.getUser());
	}

	public static ItemId ofSlugs(String itemSlug, String contentSourceSlug, String user) {
		if (itemSlug == null) {
			throw new IllegalArgumentException("itemSlug is null");
		}
		if (contentSourceSlug == null) {
			throw new IllegalArgumentException("contentSourceSlug is null");
		}
		if (user == null) {
			throw new IllegalArgumentException("user is null");
		}
		return new ItemId(itemSlug, contentSourceSlug, user);
	}

	/**
	 * Reads every row after the cursor's current position, so a freshly opened cursor yields all
	 * rows. A null cell in any of the three columns makes ofSlugs throw, and then no list is
	 * returned. The cursor is left open.
	 */
	public static List<ItemId> fromCursor(Cursor cursor) {
		List<ItemId> items = new ArrayList<ItemId>();
		// The columns are looked up by name once, before the loop, instead of for each row.
		int itemSlugColumnIndex = cursor.getColumnIndex("slug");
		int contentSourceColumnIndex = cursor.getColumnIndex("contentsource");
		int userColumnIndex = cursor.getColumnIndex("user");

		while (cursor.moveToNext()) {
			items.add(ofSlugs(cursor.getString(itemSlugColumnIndex), cursor
					.getString(contentSourceColumnIndex), cursor.getString(userColumnIndex)));
		}
		return items;
	}

	public ItemId withItemSlug(String itemSlug) {
		return ofSlugs(itemSlug, this.contentSourceSlug, this.user);
	}

	/**
	 * @return slug of this item's content source
	 */
	public String getContentSourceSlug() {
		return this.contentSourceSlug;
	}

	/**
	 * Same test as ChannelId.belongsTo: the content source and the user must both match the
	 * context.
	 */
	public boolean belongsTo(ContextId context) {
		return this.contentSourceSlug.equals(context.getContentSourceSlug())
				&& this.user.equals(context.getUser());
	}

	/** slug of this item */
	public String getItemSlug() {
		return this.itemSlug;
	}

	/** Id of the user of this item's context */
	public String getUser() {
		return this.user;
	}

	/**
	 * Built lazily on the first call; after unparcelling or deserializing, the field starts out
	 * null.
	 */
	public ContextId getContext() {
		if (this.context == null) {
			this.context = ContextId.of(this.contentSourceSlug, this.user);
		}
		return this.context;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		// The type check runs first, so a null argument returns false.
		if (!(obj instanceof ItemId)) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		ItemId other = (ItemId) obj;

		// An ItemId and a ChannelId with the same three strings hash alike but are never equal,
		// because each equals checks for its own type.
		return AppUtils.isEqual(this.itemSlug, other.itemSlug)
				&& AppUtils.isEqual(this.contentSourceSlug, other.contentSourceSlug)
				&& AppUtils.isEqual(this.user, other.user);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = prime;
		result += (this.itemSlug == null) ? 0 : this.itemSlug.hashCode();
		result *= prime;
		result += (this.contentSourceSlug == null) ? 0 : this.contentSourceSlug.hashCode();
		result *= prime;
		result += (this.user == null) ? 0 : this.user.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("ItemId[slug=").append(this.itemSlug).append(",source=")
				.append(this.contentSourceSlug).append(",user=").append(this.user).append(']')
				.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.itemSlug);
		dest.writeString(this.contentSourceSlug);
		dest.writeString(this.user);
	}

	public static final Parcelable.Creator<ItemId> CREATOR = new ItemIdCreator();

}
