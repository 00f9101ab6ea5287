/*
 * Holds the group member to mention; the field is null until assigned.
 */
package com.tencent.qcloud.timchat.timevent;

import com.tencent.qcloud.timchat.bean.GroupMemberInfo;

/**
 * @ 群成员 EventBus 事件
 */
public class AtGroupMemberEvent {
    public GroupMemberInfo groupMemberInfo;
}
