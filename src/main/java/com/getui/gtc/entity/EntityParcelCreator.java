/*
 * Rebuilds Entity objects from a Parcel through the Entity constructor and allocates Entity arrays
 * for Android Parcelable unmarshalling.
 */
package com.getui.gtc.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class EntityParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Entity(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Entity[size];
    }
}
