/*
 * Pairs a content source slug with a user to identify one context that channels and items belong
 * to. The of factory rejects null parts. The ofChannel, ofItem, ofElement, ofEntry and ofUser
 * helpers take the pair from other objects, partly through those objects' own getContext methods.
 * Value equality over both fields lets it serve as a map key, and it is passed between components
 * as a Parcelable.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.User;

public final class ContextId implements Parcelable {
	/** slug of the content source of this context */
	private final String contentSourceSlug;
	/** user of this context */
	private final String user;

	/**
	 * Reads content source and then user, matching writeToParcel; unlike of, this path checks
	 * nothing.
	 */
	ContextId(Parcel parcel) {
		this.contentSourceSlug = parcel.readString();
		this.user = parcel.readString();
	}

	private ContextId(String contentSourceSlug, String user) {
		super();
		this.contentSourceSlug = contentSourceSlug;
		this.user = user;
	}
	
	public static ContextId ofChannel(ChannelId channel) {
		return channel.getContext();
	}
	
	public static ContextId ofItem(ItemId item) {
		return item.getContext();
	}
	
	public static ContextId ofElement(AbstractElement item) {
		// The element's application context is taken as the user part.
		return of(item.contentSource, item.getAppContext());
	}
	
	public static ContextId ofEntry(MediaEntry entry) {
		return of(entry.contentSource, entry.user);
	}
	
	public static ContextId ofUser(User user) {
		return user.getContextId();
	}
	
	/**
	 * Both arguments must be non-null, or IllegalArgumentException is thrown naming the null one.
	 */
	public static ContextId of(String contentSourceSlug, String user) {
		if (contentSourceSlug == null) {
			throw new IllegalArgumentException("contentSourceSlug is null");
		}
		if (user == null) {
			throw new IllegalArgumentException("user is null");
		}
		return new ContextId(contentSourceSlug, user);
	}

	public String getContentSourceSlug() {
		return this.contentSourceSlug;
	}
	
	public String getUser() {
		return this.user;
	}

	@Override
	public int describeContents() {
		return 0;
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
		
		ContextId other = (ContextId) obj;

		// Null fields are handled here and in hashCode even though of rejects them, because the
		// parcel constructor does not check its input.
		if (this.contentSourceSlug == null) {
			if (other.contentSourceSlug != null) {
				return false;
			}
		} else if (!this.contentSourceSlug.equals(other.contentSourceSlug)) {
			return false;
		}

		if (this.user == null) {
			if (other.user != null) {
				return false;
			}
		} else if (!this.user.equals(other.user)) {
			return false;
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		// The result is (31 + h(source)) * 31 + h(user), where a null field adds zero.
		final int prime = 31;
		int result = prime;
		result += (this.contentSourceSlug == null) ? 0 : this.contentSourceSlug.hashCode();
		result *= prime;
		result += (this.user == null) ? 0 : this.user.hashCode();
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ContextId[");
		builder.append("source=").append(this.contentSourceSlug);
		builder.append(",user=").append(this.user);
		builder.append(']');
		return builder.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.contentSourceSlug);
		dest.writeString(this.user);
	}

	public static final Parcelable.Creator<ContextId> CREATOR = new ContextIdCreator();

}
