package com.jalrorix.wangxiao.bean;

/**
 * One user's line in the interrupt result list: result 0 right, 1 wrong, 2 partly right.
 */
public class UserResultInfo {
    public String headImage;
    public String userName;
    /** Milliseconds. */
    public long consumeTime;
    public int result;
}
