/*
 * Stand-in for com.tencent.TIMFriendStatus of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public enum TIMFriendStatus {
    TIM_FRIEND_STATUS_SUCC, TIM_FRIEND_STATUS_UNKNOWN
}
