/*
 * Stand-in for com.tencent.TIMConversationType of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
