package com.galveren.flippedjxb.sdk.Listener;

/** Hears an unzip task: its progress, the folder it unzipped to, or its error. */
public abstract class UnzipFileListener {
    public abstract void onProgress();

    public abstract void onSuccess(String path);

    public abstract void onError(int code, String message);
}
