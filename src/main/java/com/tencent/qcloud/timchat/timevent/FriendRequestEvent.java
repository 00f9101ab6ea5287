/*
 * Carries one flag telling listeners whether a new friend request has arrived.
 */
package com.tencent.qcloud.timchat.timevent;

/**
 * @Description ：有新的好友申请
 */

public class FriendRequestEvent {
    public boolean hasNewRequest;

    public FriendRequestEvent(boolean hasNewRequest) {
        this.hasNewRequest = hasNewRequest;
    }
}
