package com.tencent.qcloud.timchat.bean;

/**
 * The server's answer to a friend request; description is the text shown to the user.
 */
public class FriendResult {
    public int code;
    public String description;
}
