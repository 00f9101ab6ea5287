/*
 * Stand-in for com.tencent.TIMValueCallBack of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
