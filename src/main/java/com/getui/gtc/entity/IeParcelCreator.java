/*
 * Rebuilds Ie objects from a Parcel through the Ie constructor and allocates Ie arrays for Android
 * Parcelable unmarshalling.
 */
package com.getui.gtc.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class IeParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Ie(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Ie[size];
    }
}
