/*
 * Holds the state of one file download plus the media details of the item being downloaded, and
 * can be passed between components as a Parcelable. equals and hashCode look only at key, so two
 * infos with the same key count as one in sets and maps. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them. The task field is not written, so a copy rebuilt
 * from a parcel has a null task.
 */
package com.valletix.jalrorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valletix.jalrorix.weikecache.DownloadTask;

/**
 * Description: 下载文件的信息<br>
 */
public class DownloadInfo implements Parcelable {
    /**
     * Values for the state field; a new object starts at STATE_NONE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_WAIT = 1;
    public static final int STATE_DOWNLOAD = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_ERROR = 4;

    public String key; // 下载文件唯一的KEY
    public String name; // 文件名称
    public String url;  // 下载文件的URL
    public String filePath; // 下载文件保存的地址

    public long current; // 当前下载文件的大小
    public long total;  // 全部下载文件的大小
    public int progress;  // 已下载的百分比
    public long startTime; // 开始下载时间
    public float speed; // 下载速度

    public int state = STATE_NONE; // 下载状态
    public int errorCode; // 错误代码
    public String errorMsg; // 错误描述

    /**
     * Not parceled, so it is lost when the object crosses a parcel.
     */
    public DownloadTask task; // 实际进行下载的类

    // 详细的信息
    public String mediaType;
    public String playurl;
    public String thumburl;
    public String size;
    public String duration;
    public String itemid;
    public String title;
    public String subtitle;
    public String parentid;
    public String parenttitle;
    public String parentthumb;
    public String token;
    public String buyurl;
    public String complete;

    /**
     * Leaves key null; key has to be set before equals or hashCode is called, because both
     * dereference it.
     */
    public DownloadInfo() {

    }

    public DownloadInfo(String key, String url) {
        this.key = key;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            DownloadInfo info = (DownloadInfo) o;
            // Only key decides equality, so url, state and progress are ignored.
            return key.equals(info.key);
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "[" + key + ", state=" + state + "]";
    }

    /**
     * Must mirror writeToParcel field by field; reading two fields of the same type in swapped
     * order would silently put values into the wrong fields.
     */
    protected DownloadInfo(Parcel in) {
        key = in.readString();
        name = in.readString();
        url = in.readString();
        filePath = in.readString();
        current = in.readLong();
        total = in.readLong();
        progress = in.readInt();
        startTime = in.readLong();
        speed = in.readFloat();
        state = in.readInt();
        errorCode = in.readInt();
        errorMsg = in.readString();
        mediaType = in.readString();
        playurl = in.readString();
        thumburl = in.readString();
        size = in.readString();
        duration = in.readString();
        itemid = in.readString();
        title = in.readString();
        subtitle = in.readString();
        parentid = in.readString();
        parenttitle = in.readString();
        parentthumb = in.readString();
        token = in.readString();
        buyurl = in.readString();
        complete = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field except task, in the fixed order the parcel constructor reads back.
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeLong(current);
        dest.writeLong(total);
        dest.writeInt(progress);
        dest.writeLong(startTime);
        dest.writeFloat(speed);
        dest.writeInt(state);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(mediaType);
        dest.writeString(playurl);
        dest.writeString(thumburl);
        dest.writeString(size);
        dest.writeString(duration);
        dest.writeString(itemid);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(parentid);
        dest.writeString(parenttitle);
        dest.writeString(parentthumb);
        dest.writeString(token);
        dest.writeString(buyurl);
        dest.writeString(complete);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Lets the platform rebuild instances through the parcel constructor and create typed arrays.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
