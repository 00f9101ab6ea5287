/*
 * Stand-in for com.tencent.TIMDelFriendType of the Tencent IM SDK (v2/v3 API): one-sided or two-sided friend deletion.
 */
package com.tencent;

public enum TIMDelFriendType {
    TIM_FRIEND_DEL_SINGLE, TIM_FRIEND_DEL_BOTH
}
