/*
 * Stand-in for com.tencent.TIMUserProfile of the Tencent IM SDK (v2/v3 API): an account's profile as the viewing account sees it (with its remark and friend groups).
 */
package com.tencent;

import java.util.List;
import java.util.Map;

public class TIMUserProfile {
    private final String identifier;
    private final String nickName;
    private final String remark;
    private final String faceUrl;
    private final Map<String, byte[]> customInfo;
    private final List<String> friendGroups;

    TIMUserProfile(String identifier, String nickName, String remark, String faceUrl, Map<String, byte[]> customInfo,
                   List<String> friendGroups) {
        this.identifier = identifier;
        this.nickName = nickName;
        this.remark = remark;
        this.faceUrl = faceUrl;
        this.customInfo = customInfo;
        this.friendGroups = friendGroups;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRemark() {
        return remark;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    public List<String> getFriendGroups() {
        return friendGroups;
    }
}
