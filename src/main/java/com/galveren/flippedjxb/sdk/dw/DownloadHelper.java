/*
 * Reports and removes downloaded books for the configured app id and channel, using DownloadInfo
 * rows in the SDK database. Both query methods start DownloadService, then read rows filtered by
 * app id and matched on the channel inside the stored file name. removeDownload passes deletion to
 * BookFileManager, and startMigration runs a DataMigrationTask after a permission check.
 */
package com.galveren.flippedjxb.sdk.dw;

import android.content.Context;
import android.text.TextUtils;

import com.iss.access.DbUtils;
import com.iss.access.db.sqlite.Selector;
import com.iss.access.exception.DbException;
import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.Listener.SynDownloadListener;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.download.BookFileManager;
import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.galveren.flippedjxb.sdk.task.DataMigrationTask;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.service.DownloadService;
import com.galveren.flippedjxb.utils.SDKUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功  能:下载帮助类
 *
 */
public class DownloadHelper {

    /**
     * Shared by both query methods; each call replaces it before use.
     */
    private static DbUtils db;

    public static FileState getDownloadState(Context context, String bookId) {

        FileState state = FileState.UNDOWNLOAD;
        db = DbUtils.create(DBManager.getDaoConfig(context));

        try {
            DownloadService.start(context);

            // Stored names look like id%channel#type, where the id is bookId minus its last two
            // characters: "abc01" looks up "abc%" + channel + "#" + the book type value. A bookId
            // under two characters throws here, and the catch returns UNDOWNLOAD.
            DownloadInfo downloadInfo = db.findFirst(
                    Selector.from(DownloadInfo.class)
                            .where("fileName", "=", bookId.substring(0, bookId.length() - 2) +
                                    "%" + SdkSettings.getInstance().getChannel() + "#" + FileType.BOOK.value())
                            .and("value", "=",SdkSettings.getInstance().getAppId())
            );

            if (downloadInfo == null) {
                return state;
            }

            state = FileState.valueOf(downloadInfo.getFileState());

            // An unzipped record counts only if its save path is a directory with at least one
            // entry; otherwise the method reports UNDOWNLOAD.
            if (state == FileState.UNZIPSUCCESS) {

                File file = new File(downloadInfo.getFileSavePath());
                if (file.exists() && file.isDirectory() && file.listFiles().length > 0) {
                    return state;
                }
                return FileState.UNDOWNLOAD;
            }
        } catch (Exception e) {
            // An exception returns the state set before it, so the result is UNDOWNLOAD if valueOf
            // was not reached or failed.
            e.printStackTrace();
        }

        return state;
    }


    public static void removeDownload(Context context, String bookId) {
        BookFileManager.deleteBook(context, bookId);
        BookFileManager.deleteBookData(context,bookId,(SystemListener) null);
    }

    public static void startMigration(Context context, SynDownloadListener listener) {
        final String errmsg = SDKUtils.checkPermission(context);
        // A non-empty permission message ends the call; the listener, if set, receives it and no
        // task is created.
        if (!TextUtils.isEmpty(errmsg)) {
            if (listener != null) {
                listener.onError(errmsg);
            }
            return;
        }
        try {
            DataMigrationTask task = new DataMigrationTask(context);
            task.setListener(listener);
            task.execute();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError("数据迁移异常："+e.getMessage());
            }
        }
    }

    public static  ArrayList<String>  getDownloadedFiles(Context mContext){


        ArrayList<String> bookIdList = new ArrayList<String>();
        Set<String> s = new HashSet<String>();
        db = DbUtils.create(DBManager.getDaoConfig(mContext));
        try {
            DownloadService.start(mContext);

            List<DownloadInfo> downloadInfos = db.findAll(Selector.from(DownloadInfo.class)
                            .where("fileState", "=",8)
            .and("value", "=",SdkSettings.getInstance().getAppId()));

            for (DownloadInfo downloadInfo : downloadInfos) {
                // The channel check is a substring match. The text before the first % is the book
                // id, and the set collapses duplicates, so "abc%ch#1" and "abc%ch#2" give one
                // "abc".
                if (downloadInfo.getFileName().contains(SdkSettings.getInstance().getChannel())) {
                      s.add(downloadInfo.getFileName().split("%")[0]);
                }
            }

        } catch (DbException e) {

        }

        // The order follows the HashSet and is not fixed.
        bookIdList.addAll(s);

        return bookIdList;
    }
}
