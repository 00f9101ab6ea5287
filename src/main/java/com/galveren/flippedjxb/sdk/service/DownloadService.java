package com.galveren.flippedjxb.sdk.service;

import android.content.Context;

import com.galveren.flippedjxb.sdk.login.DownloadManager;

/** Holds the SDK's one download store (the downloadInfo table and its running downloads). */
public class DownloadService {
    private static DownloadManager store;

    public static synchronized DownloadManager getInstance(Context context) {
        if (store == null) {
            store = new DownloadManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return store;
    }

    /** Opens the store, which first marks the downloads that an earlier run left running as paused. */
    public static void start(Context context) {
        getInstance(context);
    }
}
