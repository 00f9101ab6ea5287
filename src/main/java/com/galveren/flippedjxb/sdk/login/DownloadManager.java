/*
 * Keeps download records (DownloadInfo) for the current app id in a list mirrored in a local
 * database, starts HTTP downloads for them and moves each record through FileState values as
 * callbacks arrive. The constructor rewrites some leftover states and loads this app's rows;
 * startDownload reuses or creates a record, starts the transfer with a DownloadCallback and
 * persists it. DownloadCallback saves each state before forwarding to the caller's listener, and
 * after a successful download or a 416 reply hands the file to UnzipTask, whose listeners finish
 * the record. Those listeners reach the list and db through the callback's manager field.
 */
package com.galveren.flippedjxb.sdk.login;

import android.content.Context;

import com.iss.access.exception.DbException;
import com.iss.access.exception.HttpException;
import com.iss.access.http.HttpHandler;
import com.iss.access.http.client.HttpRequest;
import com.galveren.flippedjxb.callback.ModuleCallback;
import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.converter.FileStateColumnConverter;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.galveren.flippedjxb.sdk.task.UnzipTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理下载任务
 */

public class DownloadManager {

    /**
     * Lookups (findByFileName, count, getByIndex) read only this list, so a record saved to the
     * database but not added here stays invisible until a new manager loads it.
     */
    private List<DownloadInfo> downloadInfos;
    /**
     * Package-private so the unzip listeners can save through callback.manager.db.
     */
    com.iss.access.DbUtils db;
    private Context context;

    public DownloadManager(Context context) {
        // Registers the converter so FileState fields are stored as integers by the DB library.
        com.iss.access.db.converter.ColumnConverterFactory.registerColumnConverter(FileState.class, new FileStateColumnConverter());
        this.context = context;
        db = com.iss.access.DbUtils.create(DBManager.getDaoConfig(this.context));
        try {
            // Before loading, rows of this app id with fileState 2, 5 or 7 are rewritten to 3, so
            // the list never starts with those states.
            db.execNonQuery("update downloadInfo set fileState=3 where (fileState=2 or fileState=7 or fileState=5) and value='" + SdkSettings.getInstance().getAppId() + "'");
            // Only rows whose value column equals the current app id are loaded.
            downloadInfos = db.findAll(com.iss.access.db.sqlite.Selector.from(DownloadInfo.class).where("value", "=", SdkSettings.getInstance().getAppId()));
        } catch (DbException e) {
        }
        // A DbException is swallowed and findAll may return null; either way the list falls back
        // to empty, and the rest of the class relies on it being non-null.
        if (downloadInfos == null) downloadInfos = new ArrayList<>();
    }

    /**
     * Linear scan returning the first record with this file name whose value still equals the
     * current app id, or null when none matches.
     */
    public DownloadInfo findByFileName(String book) {
        for (int i = 0; i < downloadInfos.size(); i++) {
            if ((downloadInfos.get(i).getFileName().equals(book)) && (downloadInfos.get(i).getValue().equals(SdkSettings.getInstance().getAppId())))
                return downloadInfos.get(i);
        }

        return null;
    }

    public int count() {
        return downloadInfos.size();
    }

    /**
     * An index outside 0..count()-1 throws IndexOutOfBoundsException.
     */
    public DownloadInfo getByIndex(int index) {
        return downloadInfos.get(index);
    }

    /**
     * An existing record takes one of three paths: UNZIPSUCCESS without autoResume only reports
     * success; UNZIPLOADING or DOWNLOADSUCCESS reports error 107 to wait for unzipping; every
     * other state, including UNZIPSUCCESS with autoResume, starts the download again. A new name
     * gets a fresh record added to the list and saved. DbException from saving propagates to the
     * caller.
     */
    public void startDownload(String appId, String book, String path, boolean autoResume, ModuleCallback callback) throws DbException {
        DownloadInfo info = findByFileName(book);
        com.iss.access.HttpUtils http = new com.iss.access.HttpUtils();
        HttpHandler<File> handler = null;
        if (info != null) {
            if ((info.getFileState() == FileState.UNZIPSUCCESS.value()) && (!autoResume)) {
                callback.onSuccess(null);
            } else if ((info.getFileState() == FileState.UNZIPLOADING.value()) || (info.getFileState() == FileState.DOWNLOADSUCCESS.value())) {
                callback.onFailure(new HttpException(107, "请等待解压完成！"), "请等待解压完成！");
            } else {
                // pause stops any running handler of the record before a new handler replaces it,
                // so two transfers do not run for one record.
                pause(info);
                // Names ending in "%META#book" use downloadOnOwnThread; every other name uses
                // download with the same arguments.
                if (book.endsWith("%META#book"))
                    handler = http.downloadOnOwnThread(HttpRequest.HttpMethod.GET, appId, path, null, true, false, new DownloadCallback(info, callback));
                else handler = http.download(HttpRequest.HttpMethod.GET, appId, path, null, true, false, new DownloadCallback(info, callback));
                callback.onWaiting();
                info.setHandler(handler);
                info.setFileState(FileState.WAITINGDOWNLOAD.value());
                info.setFileSavePath(path);
                db.update(info, new String[0]);
            }
        } else {
            // The record's value is set to the current app id so findByFileName will match it
            // later.
            info = new DownloadInfo();
            info.setFileName(book);
            info.setValue(SdkSettings.getInstance().getAppId());
            info.setFileSavePath(path);
            if (book.endsWith("%META#book"))
                handler = http.downloadOnOwnThread(HttpRequest.HttpMethod.GET, appId, path, null, true, false, new DownloadCallback(info, callback));
            else
                handler = http.download(HttpRequest.HttpMethod.GET, appId, path, null, true, false, new DownloadCallback(info, callback));
            callback.onWaiting();
            info.setHandler(handler);
            info.setFileState(FileState.WAITINGDOWNLOAD.value());
            downloadInfos.add(info);
            db.saveOrUpdate(info);
        }
    }

    /**
     * Adds two finished records for "MODULE 1 - Unit 1", one PDF and one TEXT, each with length
     * and progress 100 and state UNZIPSUCCESS, pointing at the save path of the book record named
     * bookId + "%" + channel + "#" + FileType.BOOK.value(). For bookId "b1" the PDF record is
     * named "b1%MODULE 1 - Unit 1#" + FileType.PDF.value(). A record that already exists is left
     * as is.
     */
    public void addPlaceholders(String bookId) {
        try {
            DownloadInfo testInfo = findByFileName(bookId + "%MODULE 1 - Unit 1#" + FileType.PDF.value());
            // without a book entry this throws and no placeholders are added
            String pathBase = findByFileName(bookId + "%" + SdkSettings.getInstance().getChannel() + "#" + FileType.BOOK.value()).getFileSavePath();
            if (testInfo == null) {
                testInfo = new DownloadInfo();
                testInfo.setFileLength(100);
                testInfo.setProgress(100);
                testInfo.setFileName(bookId + "%MODULE 1 - Unit 1#" + FileType.PDF.value());
                testInfo.setValue(SdkSettings.getInstance().getAppId());
                testInfo.setFileSavePath(pathBase);
                testInfo.setFileState(FileState.UNZIPSUCCESS.value());
                downloadInfos.add(testInfo);
                db.saveOrUpdate(testInfo);
            }
            DownloadInfo testInfo1 = findByFileName(bookId + "%MODULE 1 - Unit 1#" + FileType.TEXT.value());
            if (testInfo1 == null) {
                testInfo1 = new DownloadInfo();
                testInfo1.setFileLength(100);
                testInfo1.setProgress(100);
                testInfo1.setFileName(bookId + "%MODULE 1 - Unit 1#" + FileType.TEXT.value());
                testInfo1.setValue(SdkSettings.getInstance().getAppId());
                testInfo1.setFileSavePath(pathBase);
                testInfo1.setFileState(FileState.UNZIPSUCCESS.value());
                downloadInfos.add(testInfo1);
                db.saveOrUpdate(testInfo1);
            }
        } catch (Exception e) {}
    }

    /**
     * The record leaves the list before its row is deleted, so a DbException from delete reaches
     * the caller with the list already changed.
     */
    public void remove(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        downloadInfos.remove(downloadInfo);
        db.delete(downloadInfo);
    }

    /**
     * Records in UNZIPSUCCESS are skipped entirely; any other record is saved even when it has no
     * handler.
     */
    public void pause(DownloadInfo downloadInfo) throws DbException {
        if (downloadInfo.getFileState() != FileState.UNZIPSUCCESS.value()) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null && !handler.isCancelled()) {
                handler.pause();
            }
            db.saveOrUpdate(downloadInfo);
        }
    }

    /**
     * A DbException on one record stops the loop, leaving later records unpaused.
     */
    public void pauseAll() throws DbException {
        for (DownloadInfo downloadInfo : downloadInfos) {
            pause(downloadInfo);
        }
    }

    /**
     * Writes the whole list back with saveOrUpdateAll, then closes db, which the unzip listeners
     * also reach through the callback's manager field.
     */
    public void close() throws DbException {
        for (DownloadInfo downloadInfo : downloadInfos) {
            downloadInfo.getHandler();
        }
        db.saveOrUpdateAll(downloadInfos);
        db.close();
    }

    /**
     * Saves the given records without adding them to downloadInfos, so findByFileName does not see
     * them in this manager.
     */
    public void saveAll(ArrayList<DownloadInfo> listDown) {
        try {
            db.saveOrUpdateAll(listDown);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the caller's listener: each callback stores the new state on info, saves it, and only
     * then forwards the event. The fields are package-private for DecompressListener and
     * RedownloadUnzipListener.
     */
    public class DownloadCallback extends com.iss.access.http.callback.RequestCallBack<File> {

        DownloadInfo info;
        com.iss.access.http.callback.RequestCallBack<File> listener;
        // owning manager, used by the unzip listeners
        final DownloadManager manager = DownloadManager.this;

        /**
         * Private, so only DownloadManager creates these callbacks.
         */
        private DownloadCallback(DownloadInfo info, com.iss.access.http.callback.RequestCallBack<File> listener) {
            this.listener = listener;
            this.info = info;
        }

        public void setListener(com.iss.access.http.callback.RequestCallBack<File> listener) {
            this.listener = listener;
        }

        @Override
        public Object getUserTag() {
            // With no listener the tag is null and setUserTag does nothing; otherwise the tag
            // lives on the wrapped listener.
            if (this.listener == null)
                return null;
            return this.listener.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (this.listener == null) return;
            this.listener.setUserTag(userTag);
        }

        @Override
        public void onStart() {
            info.getHandler();
            info.setFileState(FileState.STARTEDDOWNLOAD.value());
            try {
                db.saveOrUpdate(info);
            } catch (DbException e) {
                // A database error is logged and the listener is still notified.
                com.iss.access.util.LogUtils.e(e.getMessage(), e);
            }
            if (this.listener != null) {
                this.listener.onStart();
            }
        }

        @Override
        public void onCancelled() {
            info.getHandler();
            info.setFileState(FileState.PAUSEDOWNLOAD.value());
            try {
                db.saveOrUpdate(info);
            } catch (DbException e) {
                com.iss.access.util.LogUtils.e(e.getMessage(), e);
            }
            if (this.listener != null) {
                this.listener.onCancelled();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            info.getHandler();
            info.setFileState(FileState.DOWNLOADLOADING.value());
            // Each tick stores total as fileLength and current as progress and saves them, e.g.
            // total 2048 and current 512 give fileLength 2048 and progress 512.
            info.setFileLength(total);
            info.setProgress(current);
            try {
                db.saveOrUpdate(info);
            } catch (DbException e) {
                com.iss.access.util.LogUtils.e(e.getMessage(), e);
            }
            if (this.listener != null) {
                this.listener.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(com.iss.access.http.ResponseInfo<File> responseInfo) {
            info.getHandler();
            // While the record is DOWNLOADSUCCESS and then UNZIPLOADING, startDownload refuses
            // this name with error 107.
            info.setFileState(FileState.DOWNLOADSUCCESS.value());
            try {
                db.saveOrUpdate(info);
            } catch (DbException e) {
                com.iss.access.util.LogUtils.e(e.getMessage(), e);
            }
            if (this.listener != null) {
                this.listener.onSuccess(responseInfo);
            }

            // Unzipping starts after the listener is told, from the downloaded file's path and
            // name; DecompressListener then sets the final state.
            UnzipTask task = new UnzipTask();
            task.setListener(new DecompressListener(this));
            task.execute(responseInfo.result.getPath(), responseInfo.result.getName());
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Code 416 is handled as an already complete file: the file at fileSavePath is
            // unzipped with RedownloadUnzipListener and the state is not set here. Any other code,
            // e.g. 404, sets DOWNLOADERROR and forwards the failure.
            if (416 == error.getExceptionCode()) {
                String path = info.getFileSavePath();
                UnzipTask task = new UnzipTask();
                task.setListener(new RedownloadUnzipListener(this));
                task.execute(path, new File(path).getName());
            } else {
                info.getHandler();
                info.setFileState(FileState.DOWNLOADERROR.value());
                try {
                    db.saveOrUpdate(info);
                } catch (DbException e) {
                    com.iss.access.util.LogUtils.e(e.getMessage(), e);
                }
                if (this.listener != null) {
                    this.listener.onFailure(error, msg);
                }
            }
        }
    }
}
