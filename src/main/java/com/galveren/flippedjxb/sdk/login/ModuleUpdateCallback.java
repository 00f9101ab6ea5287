/*
 * Handles the offline-version reply for one book and one file type, with the file type value
 * passed to the parent constructor and read back as the user tag. On success the response text,
 * book id, file type and SyncManager's shared unzippedFlags go to a ModuleDownloadTask on
 * AsyncTask.SERIAL_EXECUTOR, so such tasks run one after another. On failure, 8004 true is sent
 * only when a FileVersionInfo row for this book and file type already exists; otherwise nothing is
 * reported.
 */
package com.galveren.flippedjxb.sdk.login;

import android.os.AsyncTask;

import com.iss.access.exception.DbException;
import com.iss.access.exception.HttpException;
import com.galveren.flippedjxb.sdk.db.FileVersionInfo;
import com.galveren.flippedjxb.sdk.task.ModuleDownloadTask;

class ModuleUpdateCallback extends com.iss.access.http.callback.RequestCallBack<String> {
    final SyncManager manager;
    final String bookId;

    ModuleUpdateCallback(SyncManager manager, Object t, String bookId) {
        // t is the file type value from SyncManager.syncFileType; both callbacks read it back
        // through getUserTag.
        super(t);
        this.manager = manager;
        this.bookId = bookId;
    }

    @Override
    public void onSuccess(com.iss.access.http.ResponseInfo<String> responseInfo) {
        ModuleDownloadTask task = new ModuleDownloadTask(manager.context);
        task.setListener(manager.listeners.get(bookId));
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, responseInfo.result, bookId, getUserTag(), manager.unzippedFlags);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        try {
            FileVersionInfo info = manager.db.findFirst(com.iss.access.db.sqlite.Selector.from(FileVersionInfo.class).where("bookID", "=", bookId).and("fileType", "=", getUserTag()));
            if (info != null) {
                manager.listeners.get(bookId).onMessage(8004, true);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
