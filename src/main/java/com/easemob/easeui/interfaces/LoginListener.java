/*
 * Callback for the helpdesk login attempt: success, or failure with its cause.
 */
package com.easemob.easeui.interfaces;

public interface LoginListener {
    void onSuccess();

    void onFail(Throwable error);
}
