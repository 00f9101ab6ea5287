// Stand-in for Ie of the Getui core SDK (com.getui.gtc.entity, no registry serves it): a parcel of opaque SDK
// data, carried as one Bundle.
package com.getui.gtc.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Ie implements Parcelable {
    public static final Parcelable.Creator CREATOR = new IeParcelCreator();
    public final Bundle data;

    Ie(Parcel parcel) {
        data = parcel.readBundle(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }
}
