/*
 * Holds one photo-viewer button's name, count and like and favourite state so it can be passed
 * between components as a Parcelable. The Parcel constructor and writeToParcel must read and write
 * the fields in the same order.
 */
package com.jalrorix.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 看图界面底栏的一个按钮（评论、点赞、收藏、分享）及其计数和状态。
 */
public class PhotoViewBtnConfig implements Parcelable {
    public String name;
    public int count;
    public boolean is_like;
    public boolean is_fav;
    public String object_type;
    public String fav_type;

    public PhotoViewBtnConfig() {
    }

    protected PhotoViewBtnConfig(Parcel in) {
        name = in.readString();
        count = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        is_like = in.readByte() != 0;
        is_fav = in.readByte() != 0;
        object_type = in.readString();
        fav_type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeByte((byte) (is_like ? 1 : 0));
        dest.writeByte((byte) (is_fav ? 1 : 0));
        dest.writeString(object_type);
        dest.writeString(fav_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<PhotoViewBtnConfig> CREATOR = new Creator<PhotoViewBtnConfig>() {
        @Override
        public PhotoViewBtnConfig createFromParcel(Parcel in) {
            return new PhotoViewBtnConfig(in);
        }

        @Override
        public PhotoViewBtnConfig[] newArray(int size) {
            return new PhotoViewBtnConfig[size];
        }
    };
}
