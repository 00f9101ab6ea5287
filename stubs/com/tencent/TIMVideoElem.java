/*
 * Stand-in for com.tencent.TIMVideoElem of the Tencent IM SDK (v2/v3 API): a short video with its snapshot image.
 */
package com.tencent;

public class TIMVideoElem extends TIMElem {
    private String videoPath;
    private String snapshotPath;
    private TIMSnapshot snapshot;
    private TIMVideo video;

    @Override
    public TIMElemType getType() {
        return TIMElemType.Video;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public void setSnapshot(TIMSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public TIMSnapshot getSnapshotInfo() {
        return snapshot;
    }

    public void setVideo(TIMVideo video) {
        this.video = video;
    }

    public TIMVideo getVideoInfo() {
        return video;
    }

    /**
     * Sending here only records the local paths and makes random UUIDs, where the SDK uploads both
     * files.
     */
    @Override
    void onSend() {
        if (snapshot != null) snapshot.upload(snapshotPath);
        if (video != null) video.upload(videoPath);
    }
}
