/*
 * Stand-in for com.hyphenate.helpdesk.callback.Callback of the Hyphenate customer-service (helpdesk) SDK.
 */
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
