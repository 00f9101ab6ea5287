/*
 * Carries one download's identity, progress and error details between components as a Parcelable.
 * writeToParcel and the Parcel constructor move the twelve public fields in one fixed order, and
 * CREATOR rebuilds the object on the receiving side.
 */
package jalrorix.booksdk.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One book download, handed around in the DOWNLOAD_EVENT broadcast (the receivers read it with getParcelableExtra). state: 1 queued, 2 running, 3 file in place,
 * 4 done, 5 failed, 0 cancelled.
 */
public class DownloadInfo implements Parcelable {
    public String id;
    public String url;
    public String path;
    public String title;
    public int state;
    public long totalSize;
    public long downloadedSize;
    public int progress;
    public float speed;
    public long startTime;
    public int errorCode;
    public String errorMsg;
    /**
     * Not written to the parcel, so a copy read from an intent always has a null task; only the
     * sender's own instance holds it.
     */
    transient DownloadTask task;

    public DownloadInfo(String id, String url) {
        this.id = id;
        this.url = url;
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two same-typed lines, such as
     * totalSize and downloadedSize, would quietly mix their values instead of failing.
     */
    protected DownloadInfo(Parcel in) {
        id = in.readString();
        url = in.readString();
        path = in.readString();
        title = in.readString();
        state = in.readInt();
        totalSize = in.readLong();
        downloadedSize = in.readLong();
        progress = in.readInt();
        speed = in.readFloat();
        startTime = in.readLong();
        errorCode = in.readInt();
        errorMsg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeInt(state);
        dest.writeLong(totalSize);
        dest.writeLong(downloadedSize);
        dest.writeInt(progress);
        dest.writeFloat(speed);
        dest.writeLong(startTime);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Used by Parcel and Intent extras to rebuild instances; newArray serves parcelled arrays of
     * DownloadInfo.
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

    @Override
    public String toString() {
        return "DownloadInfo{" + id + ", state=" + state + ", progress=" + progress + "}";
    }
}
