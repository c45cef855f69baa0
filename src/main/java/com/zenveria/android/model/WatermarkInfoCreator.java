/*
 * Rebuilds WatermarkInfo objects through its Parcel constructor and supplies typed arrays of the
 * requested size for unparceling.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WatermarkInfoCreator implements Parcelable.Creator {
    @Override
    public WatermarkInfo createFromParcel(Parcel source) {
        return new WatermarkInfo(source);
    }

    @Override
    public WatermarkInfo[] newArray(int size) {
        return new WatermarkInfo[size];
    }
}
