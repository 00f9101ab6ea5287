package com.valletix.jalrorix.event;

/**
 * 书本下载状态：state 0 等待、1 下载中（percent）、2 解压中、3 完成、4 暂停、5 出错。
 */
public class DownloadStateEvent {
    public int state;
    public String bookId;
    public int percent;

    public DownloadStateEvent(int state) {
        this.state = state;
    }
}
