package com.jalrorix.wangxiao.event;

/**
 * A user left the class room.
 */
public class UserLeaveEvent {
    public long id;

    public UserLeaveEvent(long id) {
        this.id = id;
    }
}
