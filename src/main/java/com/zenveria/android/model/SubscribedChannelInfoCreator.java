/*
 * Rebuilds SubscribedChannelInfo objects through its Parcel constructor and supplies typed arrays
 * of the requested size for unparceling.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SubscribedChannelInfoCreator implements Parcelable.Creator {
    @Override
    public SubscribedChannelInfo createFromParcel(Parcel source) {
        return new SubscribedChannelInfo(source);
    }

    @Override
    public SubscribedChannelInfo[] newArray(int size) {
        return new SubscribedChannelInfo[size];
    }
}
