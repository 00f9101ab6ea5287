/*
 * Handles the reply to a book-auth request. On success it passes the response body and the user
 * tag, read as a String, to a new AuthCheckTask. That task runs on the shared HTTP executor and
 * reports to the same listener. On failure it sends a network or server-busy message to the
 * listener, if one was given.
 */
package com.galveren.flippedjxb.sdk.download;

import android.content.Context;

import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.task.AuthCheckTask;

final class AuthQueryCallback extends RequestCallBack<String> {

    final SystemListener listener;
    final Context context;

    AuthQueryCallback(Object userTag, Context context, SystemListener listener) {
        super(userTag);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        AuthCheckTask task = new AuthCheckTask(context);
        task.setListener(listener);
        // The parameters go in this order: response body first, then the user tag. When the
        // request comes from checkOnlineAuth, the user tag is the book id.
        task.executeOnExecutor(com.iss.access.HttpUtils.EXECUTOR, responseInfo.result, (String) getUserTag());
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        if (listener != null) {
            // Exception code 0 is reported as no network (8008). Any other code is reported as a
            // busy server (8002), with the exception's message appended.
            if (error.getExceptionCode() == 0) {
                listener.onMessage(8008, "请检查您的网络连接");
            } else
                listener.onMessage(8002, "权限服务器繁忙" + error.getMessage());
        }
    }
}
