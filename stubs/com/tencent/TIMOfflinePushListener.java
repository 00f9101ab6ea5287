/*
 * Stand-in for com.tencent.TIMOfflinePushListener of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
