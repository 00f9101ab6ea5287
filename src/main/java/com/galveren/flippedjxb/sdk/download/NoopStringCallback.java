package com.galveren.flippedjxb.sdk.download;

import com.iss.access.exception.HttpException;
import com.iss.access.http.a.d;
import com.iss.access.http.e;

/**
 * String request callback that ignores both success and failure.
 */
class NoopStringCallback extends d<String> {
    final DownloadManager manager;

    NoopStringCallback(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(e<String> responseInfo) {

    }

    @Override
    public void onFailure(HttpException error, String msg) {

    }
}
