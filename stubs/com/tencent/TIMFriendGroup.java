/*
 * Stand-in for com.tencent.TIMFriendGroup of the Tencent IM SDK (v2/v3 API): one friend group of the signed-in account with its friends.
 */
package com.tencent;

import java.util.List;

public class TIMFriendGroup {
    private final String groupName;
    private final List<TIMUserProfile> profiles;

    TIMFriendGroup(String groupName, List<TIMUserProfile> profiles) {
        this.groupName = groupName;
        this.profiles = profiles;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<TIMUserProfile> getProfiles() {
        return profiles;
    }
}
