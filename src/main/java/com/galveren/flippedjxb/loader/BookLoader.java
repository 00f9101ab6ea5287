package com.galveren.flippedjxb.loader;

import android.content.Context;

import com.galveren.flippedjxb.listener.BookLoadListener;
import com.galveren.flippedjxb.sdk.db.FileVersionInfo;
import com.galveren.flippedjxb.sdk.download.BookFileManager;
import com.galveren.flippedjxb.sdk.download.SignUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks a book opened in the reader: its read record's signature, and its files (a book folder that is gone asks for
 * a new download; the modules with a newer version on the server go to the listener).
 */
public class BookLoader {

    public String createSign(String lostDate, String bookId, String phoneNum) {
        return SignUtils.computeSign(lostDate, bookId, phoneNum);
    }

    public boolean verifySign(String lostDate, String bookId, String phoneNum, String sign) {
        return SignUtils.verifySign(lostDate, bookId, phoneNum, sign);
    }

    public void loadBookSource(Context context, String bookPath, String bookID, BookLoadListener listener) {
        String[] files = new File(bookPath).list();
        if (files == null || files.length == 0) {
            listener.onResourceMissing(bookID, true);
            return;
        }
        Map<String, String> versions = new HashMap<>();
        List<FileVersionInfo> stored = BookFileManager.getFileVersions(context, bookID);
        if (stored != null) {
            for (FileVersionInfo info : stored) versions.put(info.getModuleName(), info.getVersion());
        }
        listener.onErrorMap(versions);
    }
}
