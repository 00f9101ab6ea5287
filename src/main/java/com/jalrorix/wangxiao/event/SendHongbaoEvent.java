/*
 * Carries one user's red-envelope grab; unlike HongBaoContentEvent, the constructor takes count
 * before content_type.
 */
package com.jalrorix.wangxiao.event;

/**
 * A user grabbed a red envelope.
 */
public class SendHongbaoEvent {
    public long user_id;
    public long count;
    public String content_type;

    public SendHongbaoEvent(long user_id, long count, String content_type) {
        this.user_id = user_id;
        this.count = count;
        this.content_type = content_type;
    }
}
