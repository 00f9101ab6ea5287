package com.galveren.flippedjxb.sdk.data;

import android.content.Context;

import com.galveren.flippedjxb.sdk.Listener.DeleteSingleFileListener;
import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;
import com.galveren.flippedjxb.sdk.bean.DownloadParameter;
import com.galveren.flippedjxb.sdk.download.BookFileManager;
import com.galveren.flippedjxb.sdk.download.DownloadManager;
import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.galveren.flippedjxb.sdk.service.DownloadService;
import com.iss.access.exception.DbException;

import java.io.File;

/**
 * A book of the textbook SDK on the device (or one module of it): downloads it from the SDK server, stops or drops its
 * downloads and deletes its files. Its rows in the download store are named "bookId%module#type", with the book id
 * less its last two characters ("123_A" gives "123%all#book" for the whole book).
 */
public class FlippedjxbFile {
    private static DownloadManager downloads;
    private static Context owner;

    private String bookID;
    private String moduleName;

    public FlippedjxbFile() {
    }

    public FlippedjxbFile(String bookID) {
        this.bookID = bookID;
    }

    public FlippedjxbFile(String bookID, String moduleName) {
        this.bookID = bookID;
        this.moduleName = moduleName;
    }

    /** Downloads the whole book (or its module); autoResume goes on from the bytes already on the device, else it starts over. */
    public void downloadFile(Context context, boolean autoResume, DownloadSingleFileListener listener) {
        synchronized (FlippedjxbFile.class) {
            if (downloads == null || owner != context.getApplicationContext()) {
                downloads = new DownloadManager(context);
                owner = context.getApplicationContext();
            }
        }
        String module = moduleName == null ? SdkSettings.getInstance().getChannel() : moduleName;
        if (!autoResume) {
            com.galveren.flippedjxb.sdk.db.DownloadInfo info = DownloadService.getInstance(context)
                    .findByFileName(bookID.substring(0, bookID.length() - 2) + "%" + module + "#" + FileType.BOOK.value());
            if (info != null) new File(info.getFileSavePath()).delete();
        }
        downloads.download(new DownloadParameter(bookID, module, FileType.BOOK, ""), listener);
    }

    /** Pauses the running downloads of the book (of its module, when one is given). */
    public void stopDownload(Context context) {
        com.galveren.flippedjxb.sdk.login.DownloadManager store = DownloadService.getInstance(context);
        try {
            for (int i = 0; i < store.count(); i++) {
                if (store.getByIndex(i).getFileName().startsWith(prefix())) store.pause(store.getByIndex(i));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Stops the book's downloads and drops their rows, leaving the files. */
    public void removeDownload(Context context) {
        com.galveren.flippedjxb.sdk.login.DownloadManager store = DownloadService.getInstance(context);
        try {
            for (int i = store.count() - 1; i >= 0; i--) {
                if (store.getByIndex(i).getFileName().startsWith(prefix())) store.remove(store.getByIndex(i));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the book's files; level 2 also deletes what is stored about it (modules, versions, auth record). */
    public void deleteFile(Context context, int level, DeleteSingleFileListener listener) {
        BookFileManager.deleteBook(context, bookID);
        if (level >= 2) BookFileManager.deleteBookData(context, bookID, null);
        if (listener != null) listener.onSuccess();
    }

    /** Deletes the files of one module of a book. */
    public void deleteFile(Context context, String bookID, String moduleName, DeleteSingleFileListener listener) {
        this.bookID = bookID;
        this.moduleName = moduleName;
        BookFileManager.deleteModule(context, prefix());
        if (listener != null) listener.onSuccess();
    }

    private String prefix() {
        return bookID.substring(0, bookID.length() - 2) + "%" + (moduleName == null ? "" : moduleName + "#");
    }
}
