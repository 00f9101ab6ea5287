/*
 * Plain row bean with getters and setters only; id is the row key, and bookID with moduleName
 * names the module.
 */
package com.galveren.flippedjxb.sdk.db;

/**
 * A module of a book the user may use, with its file types ("audio,mp4").
 */
public class DownloadInfoByBook {
    private int id;
    private String bookID;
    private String moduleName;
    /**
     * Holds several type names in one comma-separated string, so split it before passing each part
     * to FileType.stringToFileType, which returns null for unknown names.
     */
    private String fileType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
