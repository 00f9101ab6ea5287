/*
 * Carries a like from one user to another as the two user ids, target first.
 */
package com.jalrorix.wangxiao.event;

/**
 * A user liked another.
 */
public class FavorEvent {
    public long target_user_id;
    public long from_user_id;

    public FavorEvent(long target_user_id, long from_user_id) {
        this.target_user_id = target_user_id;
        this.from_user_id = from_user_id;
    }
}
