package com.jalrorix.wangxiao.event;

/**
 * The server put a user into a group.
 */
public class AsignGroupEvent {
    public long user_id;
    public long group_id;

    public AsignGroupEvent(long user_id, long group_id) {
        this.user_id = user_id;
        this.group_id = group_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getGroup_id() {
        return group_id;
    }
}
