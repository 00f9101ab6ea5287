/*
 * Stand-in for com.tencent.TIMGroupPendencyItem of the Tencent IM SDK (v2/v3 API): a pending group request; only the type is used.
 */
package com.tencent;

public class TIMGroupPendencyItem {
}
