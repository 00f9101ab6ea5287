/*
 * Plain holder for a group notice: text, time range, type and URL.
 */
package com.tencent.qcloud.timchat.model;

/**
 * 群公告信息
 */
public class GroupNotification {
    public String msg;
    public long start_time;
    public long end_time;
    public int type;
    public String url;
}
