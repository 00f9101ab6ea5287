/*
 * Carries a single book id string, assigned by the constructor and publicly readable.
 */
package com.valletix.jalrorix.event;

/**
 * 用于刷新下载列表
 */
public class RefreshDownloadEvent {
    public String bookId;

    public RefreshDownloadEvent(String bookId){
        this.bookId = bookId;
    }
}
