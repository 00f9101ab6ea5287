/*
 * Carries a friend id and the group name the friend was moved into.
 */
package com.tencent.qcloud.timchat.timevent;

public class ChangeGroupEvent {
    public String id;
    public String groupName;

    public ChangeGroupEvent(String id, String groupName) {
        this.id = id;
        this.groupName = groupName;
    }
}
