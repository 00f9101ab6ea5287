/*
 * Download callback that reacts only to cancellation. It removes the "<book><module><type>" key
 * from manager.pending and tells the listener under "<book>%<module>#<type>" to pause. Its success
 * and failure handlers are empty, so those outcomes never reach a listener through it.
 */
package com.galveren.flippedjxb.sdk.download;

import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;
import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;
import com.galveren.flippedjxb.sdk.bean.DownloadParameter;

import java.io.File;

class MediaFormatUtils extends RequestCallBack<File> {

    final DownloadManager manager;

    MediaFormatUtils(DownloadManager manager, Object userTag) {
        super(userTag);
        this.manager = manager;
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {

    }

    @Override
    public void onFailure(HttpException error, String msg) {

    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // The user tag must be a DownloadParameter, or these casts throw.
        manager.pending.remove(((DownloadParameter) getUserTag()).getBookID() + ((DownloadParameter) getUserTag()).getModuleName() + ((DownloadParameter) getUserTag()).getFileType().value());
        DownloadSingleFileListener listener = manager.listeners.get(((DownloadParameter) getUserTag()).getBookID() + "%"
                + ((DownloadParameter) getUserTag()).getModuleName() + "#"
                + ((DownloadParameter) getUserTag()).getFileType().value());
        if (listener != null) {
            listener.onPause();
        }
    }
}
