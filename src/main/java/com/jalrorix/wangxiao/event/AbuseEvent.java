package com.jalrorix.wangxiao.event;

/**
 * A user reported another for abuse in the class room.
 */
public class AbuseEvent {
    public long target_user_id;
    public long from_user_id;
    public String message;

    public AbuseEvent(long target_user_id, long from_user_id, String message) {
        this.target_user_id = target_user_id;
        this.from_user_id = from_user_id;
        this.message = message;
    }
}
