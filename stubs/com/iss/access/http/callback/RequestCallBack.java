/* Stand-in for RequestCallBack of the renamed xUtils-2 fork (com.iss.access): the callbacks of one HTTP request,
   called on the main thread, with a user tag that travels with it. */
package com.iss.access.http.callback;

import com.iss.access.exception.HttpException;
import com.iss.access.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    private Object userTag;

    public RequestCallBack() {
    }

    public RequestCallBack(Object userTag) {
        this.userTag = userTag;
    }

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
