/*
 * Stand-in for com.tencent.TIMAddFriendRequest of the Tencent IM SDK (v2/v3 API): names the user a friendship call is about.
 */
package com.tencent;

public class TIMAddFriendRequest {
    private final String identifier;

    public TIMAddFriendRequest(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
