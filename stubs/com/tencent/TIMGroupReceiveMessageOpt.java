/*
 * Stand-in for com.tencent.TIMGroupReceiveMessageOpt of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify, NotReceive, ReceiveNotNotify
}
