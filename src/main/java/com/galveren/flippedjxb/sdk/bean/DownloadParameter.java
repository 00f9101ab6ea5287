package com.galveren.flippedjxb.sdk.bean;

import com.galveren.flippedjxb.sdk.data.FileType;

/**
 * One file of a book to download: the book, its module, the file type, and the version on the device (empty for a
 * first download, else the update endpoint is used).
 */
public class DownloadParameter {
    private final String bookID;
    private final String moduleName;
    private final FileType fileType;
    private final String currVersion;

    public DownloadParameter(String bookID, String moduleName, FileType fileType, String currVersion) {
        this.bookID = bookID;
        this.moduleName = moduleName;
        this.fileType = fileType;
        this.currVersion = currVersion;
    }

    public String getBookID() {
        return bookID;
    }

    public String getModuleName() {
        return moduleName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public String getCurrVersion() {
        return currVersion;
    }
}
