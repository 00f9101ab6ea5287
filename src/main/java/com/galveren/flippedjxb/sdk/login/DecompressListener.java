/*
 * Finishes a download record once its file has been unzipped, working on the info, listener and
 * manager of the DownloadCallback it wraps. onProgress marks the record UNZIPLOADING, onSuccess
 * stores the extracted path and UNZIPSUCCESS, and onError drops the record through the manager.
 * Each state change is saved to the database before the caller's listener is told, and database
 * errors are only printed.
 */
package com.galveren.flippedjxb.sdk.login;

import com.iss.access.exception.DbException;
import com.iss.access.exception.HttpException;
import com.galveren.flippedjxb.sdk.Listener.UnzipFileListener;
import com.galveren.flippedjxb.sdk.data.FileState;

class DecompressListener extends UnzipFileListener {
    final DownloadManager.DownloadCallback callback;

    DecompressListener(DownloadManager.DownloadCallback callback) {
        this.callback = callback;
    }

    public void onProgress() {
        callback. info.setFileState(FileState.UNZIPLOADING.value());
        // onProgress carries no byte counts, so the listener gets -1 for both total and current.
        callback. listener.onLoading(-1, -1, false);
        try {
            callback. manager.db.saveOrUpdate(callback. info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void onSuccess(String path) {
        try {
            callback. info.setFileSavePath(path);
            callback. info.setFileState(FileState.UNZIPSUCCESS.value());
            callback. manager.db.saveOrUpdate(callback.  info);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (callback. listener != null)
            callback. listener.onSuccess(null);
    }

    public void onError(int code, String message) {
        try {
            // remove cancels any live handler, takes the record out of the manager's list and
            // deletes its row, so the next startDownload for this name finds nothing and builds a
            // new DownloadInfo.
            callback.    manager.remove(callback.      info);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (callback.   listener != null)
            callback. listener.onFailure(new HttpException(204, "decompression failed"), "decompression failed");
    }

}
