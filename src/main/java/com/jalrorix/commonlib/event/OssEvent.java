/*
 * Holds one upload update. The constructor that is called sets the type, and the fields that
 * belong to the other type keep their defaults (0 or null).
 */
package com.jalrorix.commonlib.event;

import java.io.File;

/**
 * OSS 上传的进度（PROGRESS：current/total 字节）或结果（RESULT：上传后的 objectKey）。
 */
public class OssEvent {
    public enum OssEventType {
        PROGRESS, RESULT
    }

    public OssEventType type;
    public File file;
    public long current;
    public long total;
    public String objectKey;

    /**
     * Progress example: current 512 with total 2048 bytes means one quarter has been sent.
     */
    public OssEvent(File file, long current, long total) {
        this.type = OssEventType.PROGRESS;
        this.file = file;
        this.current = current;
        this.total = total;
    }

    public OssEvent(File file, String objectKey) {
        this.type = OssEventType.RESULT;
        this.file = file;
        this.objectKey = objectKey;
    }
}
