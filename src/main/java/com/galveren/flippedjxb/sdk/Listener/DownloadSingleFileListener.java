package com.galveren.flippedjxb.sdk.Listener;

/** Hears the download of one file of a book, step by step; a listener overrides the steps it shows. */
public abstract class DownloadSingleFileListener {
    public void onDownloadWaite() {
    }

    public void onDownloadStart() {
    }

    public void onDownloadProgress(long current, long total, String speed) {
    }

    public void onUnzipStart() {
    }

    public void onUnzipProgress() {
    }

    public void onUnzipSuccess() {
    }

    public void onDownloadSuccess() {
    }

    public void onPause() {
    }

    public void onMessage(String msg) {
    }

    public void onError(int code, String message) {
    }
}
