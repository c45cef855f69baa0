/*
 * Parcelable creator that rebuilds a ChannelId through its Parcel constructor and makes typed
 * ChannelId arrays.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ChannelIdCreator implements Parcelable.Creator<ChannelId> {

    @Override
    public ChannelId createFromParcel(Parcel source) {
        return new ChannelId(source);
    }

    @Override
    public ChannelId[] newArray(int size) {
        return new ChannelId[size];
    }
}
