/*
 * Finishes a record whose server reply was 416 by unzipping the file already at its save path,
 * working on the wrapped DownloadCallback's info, listener and manager. onProgress marks
 * UNZIPLOADING, onSuccess stores UNZIPSUCCESS and the extracted path, and onError removes the
 * record and reports error 204 asking for a new download. Each state is saved before the caller's
 * listener is told, and database errors are only printed.
 */
package com.galveren.flippedjxb.sdk.login;

import com.iss.access.exception.DbException;
import com.iss.access.exception.HttpException;
import com.galveren.flippedjxb.sdk.Listener.UnzipFileListener;
import com.galveren.flippedjxb.sdk.data.FileState;

/**
 * 文件已下载完整（416）时直接解压
 */
class RedownloadUnzipListener extends UnzipFileListener {
    final DownloadManager.DownloadCallback callback;

    RedownloadUnzipListener(DownloadManager.DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress() {
        callback. info.setFileState(FileState.UNZIPLOADING.value());
        // No byte counts exist during unzipping, so the listener gets -1 for total and current.
        callback. listener.onLoading(-1, -1, false);
        try {
            callback. manager. db.saveOrUpdate(callback. info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String path) {
        try {
            callback. info.setFileState(FileState.UNZIPSUCCESS.value());
            callback. info.setFileSavePath(path);
            callback.manager. db.saveOrUpdate(callback. info);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (callback. listener != null)
            callback. listener.onSuccess(null);
    }

    @Override
    public void onError(int code, String message) {
        try {
            // remove cancels any handler, drops the record from the list and deletes its row, so
            // the next startDownload builds a fresh record and downloads from scratch.
            callback. manager.remove(callback. info);
        } catch (DbException e) {
            e.printStackTrace();
        }
        callback. listener.onFailure(new HttpException(204, "Maybe you need to download it again."), "Maybe you need to download it again.");
    }
}
