package com.galveren.flippedjxb.sdk.Listener;

/** Hears the migration of finished downloads from an older database. */
public interface SynDownloadListener {
    void onStart();

    void onProgress(int done, int total);

    void onSuccess();

    void onError(String msg);
}
