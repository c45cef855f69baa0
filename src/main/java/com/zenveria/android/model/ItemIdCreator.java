/*
 * Rebuilds ItemId objects through ItemId's Parcel constructor and supplies typed arrays of the
 * requested size.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ItemIdCreator implements Parcelable.Creator {
    @Override
    public ItemId createFromParcel(Parcel source) {
        return new ItemId(source);
    }

    @Override
    public ItemId[] newArray(int size) {
        return new ItemId[size];
    }
}
