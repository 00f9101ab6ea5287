/*
 * Rebuilds DataEntity objects from a Parcel through the DataEntity constructor and allocates
 * DataEntity arrays for Android Parcelable unmarshalling.
 */
package com.getui.gtc.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class DataEntityParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new DataEntity(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DataEntity[size];
    }
}
