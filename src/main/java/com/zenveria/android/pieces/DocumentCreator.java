package com.zenveria.android.pieces;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementation of the {@link Parcelable.Creator} interface required for 
 * {@link Parcelable}, so that {@link Document} objects can be 
 * instantiated from a {@link Parcel}.
 */
final class DocumentCreator implements Parcelable.Creator 
{

    public Document createDocument(Parcel parcel) {
        return new Document(parcel);
    }

    public Document[] newDocumentArray(int size) {
        return new Document[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createDocument(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newDocumentArray(size);
    }
}
