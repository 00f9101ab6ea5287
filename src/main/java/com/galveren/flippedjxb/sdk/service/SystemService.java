package com.galveren.flippedjxb.sdk.service;

import android.content.Context;

import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.download.ApiRequests;
import com.galveren.flippedjxb.sdk.login.SyncManager;

/** Asks the SDK server for the state of a book (sign-in, usable modules, updates, pay and bind state). */
public class SystemService {
    private static SystemService instance;
    private final SyncManager syncManager;
    private final Context owner;

    private SystemService(Context context) {
        owner = context;
        syncManager = new SyncManager(context);
    }

    /** The service of the application the context belongs to. */
    public static synchronized SystemService getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.owner != app) {
            instance = new SystemService(app);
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

    /** Trades the user's token for a fresh one; the callback hears the answer. */
    public void refreshToken(String token, com.iss.access.http.a.d<String> callback) {
        ApiRequests.refreshToken(token, callback);
    }
}
