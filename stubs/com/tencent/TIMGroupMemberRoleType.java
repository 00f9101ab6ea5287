/*
 * Stand-in for com.tencent.TIMGroupMemberRoleType of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public enum TIMGroupMemberRoleType {
    NotMember, Normal, Admin, Owner
}
