/*
 * Stand-in for com.tencent.TIMGroupBaseInfo of the Tencent IM SDK (v2/v3 API): a group the account belongs to.
 */
package com.tencent;

public class TIMGroupBaseInfo {
    private final String groupId;
    private final String groupName;

    TIMGroupBaseInfo(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }
}
