package com.jalrorix.wangxiao.event;

/**
 * Whether this user may grab red envelopes (the server's access value).
 */
public class HongBaoAccessEvent {
    public String access;

    public HongBaoAccessEvent(String access) {
        this.access = access;
    }
}
