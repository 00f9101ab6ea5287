package com.galveren.flippedjxb.sdk.service;

import android.content.Context;

import com.galveren.flippedjxb.sdk.login.DownloadManager;

/** Holds the SDK's one download store (the downloadInfo table and its running downloads). */
public class DownloadService {
    private static DownloadManager store;
    private static Context owner;

    /** The store of the application the context belongs to; without a context (a page taken off its screen), the one held. */
    public static synchronized DownloadManager getInstance(Context context) {
        Context app = context == null ? owner : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (store == null || owner != app) {
            store = new DownloadManager(app);
            owner = app;
        }
        return store;
    }

    /** Opens the store, which first marks the downloads that an earlier run left running as paused. */
    public static void start(Context context) {
        getInstance(context);
    }
}
