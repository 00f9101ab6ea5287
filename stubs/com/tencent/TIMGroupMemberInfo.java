/*
 * Stand-in for com.tencent.TIMGroupMemberInfo of the Tencent IM SDK (v2/v3 API): one member of a group.
 */
package com.tencent;

public class TIMGroupMemberInfo {
    private final String user;
    private final String nameCard;

    TIMGroupMemberInfo(String user, String nameCard) {
        this.user = user;
        this.nameCard = nameCard;
    }

    public String getUser() {
        return user;
    }

    public String getNameCard() {
        return nameCard;
    }
}
