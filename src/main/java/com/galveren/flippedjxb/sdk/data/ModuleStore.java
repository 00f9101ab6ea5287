package com.galveren.flippedjxb.sdk.data;

import android.content.Context;

import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.login.DownloadManager;
import com.galveren.flippedjxb.sdk.service.DownloadService;

import java.io.File;

/** Whether a module's files are on the device: a record "bookId%module#type" unzipped into a folder that holds files. */
public class ModuleStore {
    public static boolean isDownloaded(Context context, String bookModule) {
        DownloadManager store = DownloadService.getInstance(context);
        for (int i = 0; i < store.count(); i++) {
            DownloadInfo info = store.getByIndex(i);
            if (info.getFileName().startsWith(bookModule + "#") && info.getFileState() == FileState.UNZIPSUCCESS.value()) {
                String[] files = new File(info.getFileSavePath()).list();
                if (files != null && files.length > 0) return true;
            }
        }
        return false;
    }
}
