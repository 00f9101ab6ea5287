/*
 * One segment of a mention list: type 1 holds a mentioned user's ID and nickname, and type 0 holds
 * plain text.
 */
package com.tencent.qcloud.timchat.model;

public class AtInfo {
    public String userId;
    public int type;
    public String nickName;
    public String content;

    public AtInfo(String id, String name) {
        this.userId = id;
        this.nickName = name;
        this.type = 1;
    }

    public AtInfo(String text) {
        this.type = 0;
        this.content = text;
    }
}
