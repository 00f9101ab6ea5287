/*
 * Stand-in for com.tencent.TIMUserStatusListener of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
