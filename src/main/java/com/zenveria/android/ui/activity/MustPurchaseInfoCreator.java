/*
 * Parcelable creator for MustPurchaseDialog.Info: createFromParcel builds an Info through its
 * Parcel constructor and newArray returns a typed Info array of the requested length.
 */
package com.zenveria.android.ui.activity;

import android.os.Parcel;
import android.os.Parcelable;

final class MustPurchaseInfoCreator implements Parcelable.Creator {
    public MustPurchaseDialog.Info createInfo(Parcel paramParcel) {
        return new MustPurchaseDialog.Info(paramParcel);
    }

    public MustPurchaseDialog.Info[] newInfoArray(int paramInt) {
        return new MustPurchaseDialog.Info[paramInt];
    }

    @Override
    public Object createFromParcel(Parcel paramParcel) {
        return createInfo(paramParcel);
    }

    @Override
    public Object[] newArray(int paramInt) {
        return newInfoArray(paramInt);
    }
}
