/*
 * Stand-in for com.tencent.TIMFriendFutureItem of the Tencent IM SDK (v2/v3 API): a pending friend request; only the type is used.
 */
package com.tencent;

public class TIMFriendFutureItem {
}
