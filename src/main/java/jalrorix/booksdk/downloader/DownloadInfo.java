package jalrorix.booksdk.downloader;

import java.io.Serializable;

/**
 * One book download, handed around in the DOWNLOAD_EVENT broadcast. state: 1 queued, 2 running, 3 file in place,
 * 4 done, 5 failed, 0 cancelled.
 */
public class DownloadInfo implements Serializable {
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
    transient DownloadTask task;

    public DownloadInfo(String id, String url) {
        this.id = id;
        this.url = url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" + id + ", state=" + state + ", progress=" + progress + "}";
    }
}
