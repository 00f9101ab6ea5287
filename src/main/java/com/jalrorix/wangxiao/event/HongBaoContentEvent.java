/*
 * Carries one user's red-envelope content, the content type and how many, set by the constructor
 * in that order.
 */
package com.jalrorix.wangxiao.event;

/**
 * What this user's red envelope holds.
 */
public class HongBaoContentEvent {
    public long user_id;
    public String content_type;
    public long count;

    public HongBaoContentEvent(long user_id, String content_type, long count) {
        this.user_id = user_id;
        this.content_type = content_type;
        this.count = count;
    }
}
