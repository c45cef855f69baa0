/*
 * Describes one channel subscription as a channel slug, a content source slug and a notification
 * type, and carries it across processes as a Parcelable. The type can be given directly or as an
 * integer code that NotificationType.getInstance resolves. Equality and hashing take in all three
 * fields, and two null slugs count as equal.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.pieces.DeviceSettings.NotificationType;

import java.io.Serializable;

public class SubscribedChannelInfo implements Parcelable {
	private final String channelSlug;
	private final String contentSourceSlug;
	private final NotificationType notificationType;
	
	SubscribedChannelInfo(Parcel parcel) {
		// read channel slug
		this.channelSlug = parcel.readString();
		
		// read contentSourceSlug
		this.contentSourceSlug = parcel.readString();
		
		// read notificationType
		Serializable tmpNotificationType = parcel.readSerializable();
		// Anything other than a NotificationType, null included, falls back to NONE, so an
		// unparcelled instance never holds a null type.
		if (tmpNotificationType instanceof NotificationType) {
			this.notificationType = (NotificationType) tmpNotificationType;
		} else {
			this.notificationType = NotificationType.NONE;
		}
	}
	
	public SubscribedChannelInfo(String channelSlug, String contentSourceSlug,
			int nTypeCode) {
		this.channelSlug = channelSlug;
		this.contentSourceSlug = contentSourceSlug;
		// The code is turned into a type by NotificationType.getInstance, and any value it returns
		// is stored as is.
		this.notificationType = NotificationType.getInstance(nTypeCode);
	}
	
	public SubscribedChannelInfo(String channelSlug, String contentSourceSlug,
			NotificationType notificationType) {
		this.channelSlug = channelSlug;
		this.contentSourceSlug = contentSourceSlug;
		this.notificationType = notificationType;
	}
	
	public String getChannelSlug() {
		return this.channelSlug;
	}
	
	public String getContentSourceSlug() {
		return this.contentSourceSlug;
	}
	
	public NotificationType getNotificationType() {
		return this.notificationType;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SubscribedChannelInfo) {
			SubscribedChannelInfo subInfoObj = (SubscribedChannelInfo) obj;
			// Each slug matches when both are null or both are equal strings; the notification
			// types are compared by identity, which for enum constants is the same as equality.
			return ((this.contentSourceSlug != null
					&& this.contentSourceSlug.equals(subInfoObj.contentSourceSlug))
					|| (this.contentSourceSlug == null && subInfoObj.contentSourceSlug == null))
					&& ((this.channelSlug != null
							&& this.channelSlug.equals(subInfoObj.channelSlug))
							|| (this.channelSlug == null && subInfoObj.channelSlug == null))
					&& this.notificationType == subInfoObj.notificationType;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null slug counts as 1. With both slugs null and a type code of 2: 1 * 5 + 103 = 108,
		// adding 1 * 7 gives 115, and adding 2 * 31 gives 177.
		int valToReturn =
				this.contentSourceSlug != null ? this.contentSourceSlug.hashCode() : 1;
		valToReturn = valToReturn * 5 + 103;
		valToReturn += (this.channelSlug != null ? this.channelSlug.hashCode() : 1) * 7;
		valToReturn += this.notificationType.code() * 31;
		return valToReturn;
	}
	
	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("[SubscribedChannelInfo : ");
		sBuilder.append(this.channelSlug);
		sBuilder.append(" ,");
		sBuilder.append(this.contentSourceSlug);
		sBuilder.append(" ,");
		sBuilder.append(this.notificationType.name());
		sBuilder.append(" ]");
		return sBuilder.toString();
	}

	/**
	 * The type goes through writeSerializable, which the parcel constructor reads back with
	 * readSerializable after the two slugs.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// write channel slug
		dest.writeString(this.channelSlug);
		
		// write contentSource slug
		dest.writeString(this.contentSourceSlug);
		
		// write notificationType
		dest.writeSerializable(this.notificationType);
	}
	
	public static final Parcelable.Creator<SubscribedChannelInfo> CREATOR =
			new SubscribedChannelInfoCreator();
}
