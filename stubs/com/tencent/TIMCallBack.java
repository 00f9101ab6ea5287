/*
 * Stand-in for com.tencent.TIMCallBack of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
