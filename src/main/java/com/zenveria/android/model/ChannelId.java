/*
 * Identifies a channel by three strings: its own slug, its content source slug and its user, and
 * the last two form a ContextId. Instances come from ofSlugs or of, which reject any null part.
 * They are immutable apart from a lazily built context cache. equals and hashCode cover all three
 * slugs, so the type can serve as a map key, and the parcel methods write and read the slugs in
 * one fixed order.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ChannelId implements Parcelable {
	/** slug of this channel */
	private final String channelSlug;
	/** slug of this channel's content source */
	private final String contentSourceSlug;
	/** user of this channel's context */
	private final String user;
	/** unique context for this channel (i.e. content source + user) */
	private transient volatile ContextId context;

	/**
	 * Reads in the same order writeToParcel writes: channel slug, content source slug, user; this
	 * path skips the null checks that ofSlugs makes.
	 */
	ChannelId(Parcel parcel) {
		this.channelSlug = parcel.readString();
		this.contentSourceSlug = parcel.readString();
		this.user = parcel.readString();
	}

	private ChannelId(String channelSlug, String contentSourceSlug,
			String user) {
		super();
		this.contentSourceSlug = contentSourceSlug;
		this.channelSlug = channelSlug;
		this.user = user;
	}

	public static ChannelId of(String channelSlug, ContextId context) {
		return ofSlugs(channelSlug, context.getContentSourceSlug(), context.getUser());
	}

	public static ChannelId ofSlugs(String channelSlug, String contentSourceSlug, String user) {
		if (channelSlug == null) {
			throw new IllegalArgumentException("channelSlug is null");
		}
		if (contentSourceSlug == null) {
			throw new IllegalArgumentException("contentSourceSlug is null");
		}
		if (user == null) {
			throw new IllegalArgumentException("user is null");
		}
		return new ChannelId(channelSlug, contentSourceSlug, user);
	}

	/**
	 * Only the slug changes, while content source and user are kept, as ChannelData does to build
	 * a parent id; a null slug throws IllegalArgumentException.
	 */
	public ChannelId withChannelSlug(String channelSlug) {
		return ofSlugs(channelSlug, contentSourceSlug, user);
	}

	/**
	 * @return slug of this channel's content source
	 */
	public String getContentSourceSlug() {
		return this.contentSourceSlug;
	}
	
	/**
	 * Compares the fields directly without building a ContextId, and matches exactly when
	 * getContext would equal the given context.
	 */
	public boolean belongsTo(ContextId context) {
		return this.contentSourceSlug.equals(context.getContentSourceSlug())
				&& this.user.equals(context.getUser());
	}

	/** slug of this channel */
	public String getChannelSlug() {
		return this.channelSlug;
	}

	/** Id of the user of this channel's context */
	public String getUser() {
		return this.user;
	}

	/**
	 * The cache is transient and is not parcelled, so it is rebuilt on first use after
	 * unparcelling; two threads may each build one, and the two are equal.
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

	/**
	 * The channel slug becomes the item slug, and the content source and user are kept.
	 */
	public ItemId toItemId() {
		return ItemId.ofSlugs(this.channelSlug, this.contentSourceSlug, this.user);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		ChannelId other = (ChannelId) obj;

		if (!this.channelSlug.equals(other.channelSlug)) {
			return false;
		}
		if (!this.contentSourceSlug.equals(other.contentSourceSlug)) {
			return false;
		}
		if (!this.user.equals(other.user)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// The result is ((31 + h(channel)) * 31 + h(source)) * 31 + h(user), where a null field
		// adds zero.
		final int prime = 31;
		int result = prime;
		result += (this.channelSlug == null) ? 0 : this.channelSlug.hashCode();
		result *= prime;
		result += (this.contentSourceSlug == null) ? 0 : this.contentSourceSlug.hashCode();
		result *= prime;
		result += (this.user == null) ? 0 : this.user.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("ChannelId[channel=").append(this.channelSlug)
				.append(",source=").append(this.contentSourceSlug).append(",user=")
				.append(this.user).append(']').toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.channelSlug);
		dest.writeString(this.contentSourceSlug);
		dest.writeString(this.user);
	}

	public static final Parcelable.Creator<ChannelId> CREATOR = new ChannelIdCreator();

}
