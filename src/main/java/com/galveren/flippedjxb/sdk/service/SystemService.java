package com.galveren.flippedjxb.sdk.service;

import android.content.Context;

import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.login.SyncManager;

/** Asks the SDK server for the state of a book (sign-in, usable modules, updates, pay and bind state). */
public class SystemService {
    private static SystemService instance;
    private final SyncManager syncManager;

    private SystemService(Context context) {
        syncManager = new SyncManager(context);
    }

    public static synchronized SystemService getInstance(Context context) {
        if (instance == null) {
            instance = new SystemService(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void request(String flippedId, SystemListener listener) {
        syncManager.sync(flippedId, listener);
    }

    /** Asks again after a file changed; the book's listener hears the new state. */
    public void refreshBook(String flippedId) {
        syncManager.sync(flippedId, null);
    }
}
