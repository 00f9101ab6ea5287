/*
 * Stand-in for com.tencent.TIMGroupDetailInfo of the Tencent IM SDK (v2/v3 API): a group's details.
 */
package com.tencent;

import java.util.Map;

/**
 * Holds a group's id, name, face URL and custom map, set at construction.
 */
public class TIMGroupDetailInfo {
    private final String groupId;
    private final String groupName;
    private final String faceUrl;
    private final Map<String, byte[]> custom;

    TIMGroupDetailInfo(String groupId, String groupName, String faceUrl, Map<String, byte[]> custom) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.faceUrl = faceUrl;
        this.custom = custom;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public Map<String, byte[]> getCustom() {
        return custom;
    }
}
