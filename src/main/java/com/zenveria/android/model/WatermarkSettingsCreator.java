/*
 * Rebuilds WatermarkSettings objects through its Parcel constructor and supplies typed arrays of
 * the requested size for unparceling.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WatermarkSettingsCreator implements Parcelable.Creator {
    @Override
    public WatermarkSettings createFromParcel(Parcel source) {
        return new WatermarkSettings(source);
    }

    @Override
    public WatermarkSettings[] newArray(int size) {
        return new WatermarkSettings[size];
    }
}
