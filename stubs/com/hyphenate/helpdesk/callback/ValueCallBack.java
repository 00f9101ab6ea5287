/*
 * Stand-in for com.hyphenate.helpdesk.callback.ValueCallBack of the Hyphenate customer-service (helpdesk) SDK.
 */
package com.hyphenate.helpdesk.callback;

public interface ValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
