/*
 * Carries an online-status change as a numeric code plus description; OFFLINE, 1001, is the only
 * predefined code.
 */
package com.tencent.qcloud.timchat.bean;

/**
 * im 在线状态改变通知
 */
public class ImOnlineStatusEvent {

    public static final int OFFLINE = 1001;

    public int statusCode;

    public String statusDesc;

    public ImOnlineStatusEvent(int statusCode, String statusDesc) {
        this.statusCode = statusCode;
        this.statusDesc = statusDesc;
    }

}
