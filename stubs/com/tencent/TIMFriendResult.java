/*
 * Stand-in for com.tencent.TIMFriendResult of the Tencent IM SDK (v2/v3 API): the result of a friendship change for one identifier.
 */
package com.tencent;

public class TIMFriendResult {
    private final String identifier;
    private final TIMFriendStatus status;

    TIMFriendResult(String identifier, TIMFriendStatus status) {
        this.identifier = identifier;
        this.status = status;
    }
}
