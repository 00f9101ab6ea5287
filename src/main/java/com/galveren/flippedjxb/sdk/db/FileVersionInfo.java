/*
 * Plain row bean with getters and setters only; the triple bookID, moduleName and fileType names
 * one file, and id is the row key.
 */
package com.galveren.flippedjxb.sdk.db;

/**
 * The version of a downloaded module file, kept to find updates.
 */
public class FileVersionInfo {
    private int id;
    private String bookID;
    private String moduleName;
    private String fileType;
    /**
     * Stored as text; nothing here parses or orders versions, and it stays null until set.
     */
    private String version;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
