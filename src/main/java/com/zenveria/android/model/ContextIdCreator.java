/*
 * Parcelable creator that rebuilds a ContextId through its Parcel constructor and makes typed
 * ContextId arrays of the requested size.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ContextIdCreator implements Parcelable.Creator<ContextId> {

    @Override
    public ContextId createFromParcel(Parcel source) {
        return new ContextId(source);
    }

    @Override
    public ContextId[] newArray(int size) {
        return new ContextId[size];
    }
}
