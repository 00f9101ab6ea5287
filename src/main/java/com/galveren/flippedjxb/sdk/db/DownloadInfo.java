/*
 * Row of the download store's downloadInfo table, one per downloadable file; FlippedjxbFile and
 * ModuleStore find rows by a fileName prefix and by fileState, then delete or list what lies at
 * fileSavePath.
 */
package com.galveren.flippedjxb.sdk.db;

import com.cyvadex.access.db.annotation.Table;
import com.cyvadex.access.db.annotation.Transient;
import com.iss.access.http.HttpHandler;

import java.io.File;

/**
 * A downloaded file of a book (or the dictionary or grammar library), named "bookId%module#type"; value is the
 * appId it belongs to, fileState a FileState value, fileSavePath its zip or, once unzipped, its folder.
 */
@Table(name = "downloadInfo")
public class DownloadInfo {
    private int id;
    /**
     * Matched by prefix: "123%" selects every row of book 123, "123%all#" only module all, since
     * '#' closes the module name.
     */
    private String fileName;
    private String value;
    /**
     * Compared as a bare int; ModuleStore accepts a row only at 8, FileState.UNZIPSUCCESS.
     */
    private int fileState;
    private String fileSavePath;
    private long progress;
    private long fileLength;
    /**
     * Transient keeps the live HTTP handle out of the table, so a row read back from storage has a
     * null handler until one is set again.
     */
    @Transient
    private HttpHandler<File> handler;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getFileState() {
        return fileState;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }
}
