/*
 * Event object carrying one DownloadTask in a public field.
 */
package com.valletix.jalrorix.common.downloader;

import com.valletix.jalrorix.weikecache.DownloadTask;

public class DownloadEvent {
    public DownloadTask task;
    public DownloadEvent(DownloadTask task){
        this.task = task;
    }
}
