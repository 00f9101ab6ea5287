/*
 * Receives the events of one download whose user tag is a DownloadParameter. It finds the per-file
 * listener in manager.listeners under "<book>%<module>#<type>" and forwards each event.
 * manager.pending uses the unseparated key "<book><module><type>". Cancelling removes that key,
 * and while the key is present, progress events delete the stored download row instead of
 * reporting. A non-null success goes to manager.finish, a null one ends an unzip, and failures are
 * mapped to SDK codes, with 8005 leading to manager.retry.
 */
package com.galveren.flippedjxb.sdk.download;

import android.text.TextUtils;

import com.iss.access.exception.DbException;
import com.iss.access.exception.HttpException;
import com.galveren.flippedjxb.callback.ModuleCallback;
import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;
import com.galveren.flippedjxb.sdk.bean.DownloadParameter;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.service.SystemService;

import java.io.File;

/**
 * download callback
 */
class DownloadCallback extends ModuleCallback {

    /**
     * Only the failure path uses this field, passing it to manager.retry. The other methods read
     * the user tag instead.
     */
    final DownloadParameter parameter;
    final DownloadManager manager;

    DownloadCallback(DownloadManager manager, Object userTag, DownloadParameter parameter) {
        super(userTag);
        this.manager = manager;
        this.parameter = parameter;
    }

    @Override
    public void onWaiting() {
        super.onWaiting();
        DownloadSingleFileListener listener = manager.listeners.get(((DownloadParameter) getUserTag()).getBookID() + "%"
                + ((DownloadParameter) getUserTag()).getModuleName() + "#"
                + ((DownloadParameter) getUserTag()).getFileType().value());
        if (listener != null) {
            listener.onDownloadWaite();
        }
    }

    @Override
    public void onStart() {
        DownloadSingleFileListener listener = manager.listeners.get(((DownloadParameter) getUserTag()).getBookID() + "%"
                + ((DownloadParameter) getUserTag()).getModuleName() + "#"
                + ((DownloadParameter) getUserTag()).getFileType().value());
        if (listener != null) {
            listener.onDownloadStart();
        }
        // Sets the time base for the first speed sample.
        startTime = System.currentTimeMillis();
    }

    /**
     * Speed state between samples: lastBytes holds the byte count of the previous sample, and
     * startTime its timestamp. startTime briefly holds the elapsed milliseconds while a sample is
     * computed.
     */
    long lastBytes = 0;
    long startTime = 0;

    @Override
    public void onCancelled() {
        String bookID = ((DownloadParameter) getUserTag()).getBookID();
        String moduleName = ((DownloadParameter) getUserTag()).getModuleName();
        String fileType = ((DownloadParameter) getUserTag()).getFileType().value();
        DownloadSingleFileListener listener = manager.listeners.get(bookID + "%" + moduleName + "#" + fileType);
        if (listener != null) {
            listener.onPause();
        }
        if (manager.pending.contains(bookID + moduleName + fileType)) {
            manager.pending.remove(bookID + moduleName + fileType);
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        String bookID = ((DownloadParameter) getUserTag()).getBookID();
        String moduleName = ((DownloadParameter) getUserTag()).getModuleName();
        String fileType = ((DownloadParameter) getUserTag()).getFileType().value();
        try {
            if (!manager.pending.contains(bookID + moduleName + fileType)) {
                DownloadSingleFileListener listener = manager.listeners.get(bookID + "%" + moduleName + "#" + fileType);
                // The event counts as download progress when the uploading flag is set or either
                // count is not -1. When both counts are -1, it is reported as unzip progress.
                if (isUploading || (total != -1) || (current != -1)) {
                    // For example, 524288 new bytes over 500 ms gives 512 KB / 0.5 s = 1024, shown
                    // as "1024k/s". 2048 KB over 1 s exceeds 1024 and is shown as 2 formatted by
                    // manager.numberFormat plus "MB/s". An elapsed time of 0 gives speed 0.
                    startTime = System.currentTimeMillis() - startTime;
                    lastBytes = current - lastBytes;
                    float time = startTime / 1000.0f;
                    float kb = lastBytes / 1024.0f;
                    int speed = time > 0 ? (int) (kb / time) : 0;
                    String speedStr = speed + "k/s";
                    if (speed > 1024) {
                        speedStr = manager.numberFormat.format(speed / 1024f) + "MB/s";
                    }
                    startTime = System.currentTimeMillis();
                    lastBytes = current;
                    if (listener != null) {
                        listener.onDownloadProgress(current, total, speedStr);
                    }
                } else if (listener != null) {
                    listener.onUnzipProgress();
                }
            } else {
                // While the key is pending, the row named with the book id minus its last two
                // characters is removed from the store. A DbException is only printed.
                DownloadInfo info = DownloadManager.infoDao.findByFileName(bookID.substring(0, bookID.length() - 2) + "%" + moduleName + "#" + fileType);
                if (info != null)
                    DownloadManager.infoDao.remove(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(com.iss.access.http.ResponseInfo<File> responseInfo) {
        DownloadSingleFileListener listener = manager.listeners.get(((DownloadParameter) getUserTag()).getBookID() + "%"
                + ((DownloadParameter) getUserTag()).getModuleName() + "#"
                + ((DownloadParameter) getUserTag()).getFileType().value());
        // A non-null response marks the download finished before the listener hears success and
        // the start of unzipping. A null response is reported as unzip success. When the parameter
        // carries a current version, the version row is dropped and the book refreshed first.
        if (responseInfo != null) {
            manager.finish((DownloadParameter) getUserTag());
            if (listener != null) {
                listener.onDownloadSuccess();
                listener.onUnzipStart();
            }
        } else {
            if (!TextUtils.isEmpty(((DownloadParameter) getUserTag()).getCurrVersion())) {
                BookFileManager.deleteFileVersion(manager.appContext, ((DownloadParameter) getUserTag()).getBookID(),
                        ((DownloadParameter) getUserTag()).getModuleName(), ((DownloadParameter) getUserTag()).getFileType().value());
                SystemService.getInstance(DownloadManager.appContext).refreshBook(((DownloadParameter) getUserTag()).getBookID());
            }
            if (listener != null)
                listener.onUnzipSuccess();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        DownloadSingleFileListener listener = manager.listeners.get(((DownloadParameter) getUserTag()).getBookID() + "%"
                + ((DownloadParameter) getUserTag()).getModuleName() + "#"
                + ((DownloadParameter) getUserTag()).getFileType().value());
        // The code mapping, including the 8005 retry, runs only when a listener is registered for
        // this file.
        if (listener != null) {
            // Codes not matched below keep error.getExceptionCode() and this joined message.
            String message = error.getMessage() + msg;
            int eCode = error.getExceptionCode();
            int code = error.getExceptionCode();
            // Server codes map as follows. 0 becomes 8008 (offline), 440 becomes 8009 (clock), 401
            // becomes 9005 (not purchased), 444 becomes 8005 (bind limit), and 9002 becomes 9004
            // (sign failed). Codes 107, 203, 204, 9006 and 9007 keep their code but report only
            // the server message.
            switch (code) {
                case 0:
                    eCode = 8008;
                    message = "网络链接不通畅，可能原因该设备未联网或服务器繁忙";
                    break;
                case 107:
                    eCode = error.getExceptionCode();
                    message = msg;
                    break;
                case 440:
                    eCode = 8009;
                    message = "安卓系统时间不准确";
                    break;
                case 401:
                    eCode = 9005;
                    message = "你没有权限下载本书，请购买";
                    break;
                case 204:
                case 9006:
                case 9007:
                    eCode = error.getExceptionCode();
                    message = msg;
                    break;
                case 203:
                    eCode = error.getExceptionCode();
                    message = msg;
                    break;
                case 444:
                    eCode = 8005;
                    message = "用户绑定数量超限，不能使用该书";
                    break;
                case 9002:
                    eCode = 9004;
                    message = "签名失败";
                    break;
                default:
                    break;

            }
            // A mapped 444 retries the same parameter instead of reporting. A raw server code 8005
            // also falls through the default case and retries.
            if (eCode == 8005) {
                manager.retry(parameter);
            } else {
                listener.onError(eCode, message);
            }
        }
    }
}
