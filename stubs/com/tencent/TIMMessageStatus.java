/*
 * Stand-in for com.tencent.TIMMessageStatus of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public enum TIMMessageStatus {
    Sending, SendSucc, SendFail
}
