/*
 * String request callback that does nothing with either outcome. It holds a DownloadManager
 * reference, but its code never reads it.
 */
package com.galveren.flippedjxb.sdk.download;

import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;

class NoopStringCallback extends RequestCallBack<String> {
    final DownloadManager manager;

    NoopStringCallback(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

    }

    @Override
    public void onFailure(HttpException error, String msg) {

    }
}
