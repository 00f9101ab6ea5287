package com.galveren.flippedjxb.sdk.config;

import java.io.Serializable;

/** A page's place in its book: the book, its folder, the page's module and the modules that need a download. */
public class BookConfig implements Serializable {
    private final String bookId;
    private final String moduleName;
    private final String downloadModules;
    private String bookPath;

    public BookConfig(String bookId, String moduleName, String downloadModules) {
        this.bookId = bookId;
        this.moduleName = moduleName;
        this.downloadModules = downloadModules;
    }

    public String getBookId() {
        return bookId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getDownloadModules() {
        return downloadModules;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }
}
