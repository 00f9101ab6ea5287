/*
 * Plain row bean of counters for one app and user over one hour; ApiRequests.uploadXunfei posts
 * counts as a single "data" string.
 */
package com.galveren.flippedjxb.sdk.db;

/**
 * Speech evaluation counts of one hour, kept until uploaded.
 */
public class SpeechTj {
    private int id;
    /**
     * Identifies the hour; together with appId and userId it tells rows apart.
     */
    private long xunfeiTimestamp;
    private String appId;
    private String userId;
    /**
     * The three counters are separate ints starting at 0 on a new row; nothing here keeps the
     * request count equal to successes plus failures.
     */
    private int requestFrequency;
    private int successFrequency;
    private int failFrequency;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getXunfeiTimestamp() {
        return xunfeiTimestamp;
    }

    public void setXunfeiTimestamp(long xunfeiTimestamp) {
        this.xunfeiTimestamp = xunfeiTimestamp;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRequestFrequency() {
        return requestFrequency;
    }

    public void setRequestFrequency(int requestFrequency) {
        this.requestFrequency = requestFrequency;
    }

    public int getSuccessFrequency() {
        return successFrequency;
    }

    public void setSuccessFrequency(int successFrequency) {
        this.successFrequency = successFrequency;
    }

    public int getFailFrequency() {
        return failFrequency;
    }

    public void setFailFrequency(int failFrequency) {
        this.failFrequency = failFrequency;
    }
}
