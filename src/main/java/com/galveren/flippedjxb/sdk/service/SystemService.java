package com.galveren.flippedjxb.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.Listener.UserListener;
import com.galveren.flippedjxb.sdk.download.ApiRequests;
import com.galveren.flippedjxb.sdk.download.UserSession;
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

    /** Without a book, the host app's user is only signed in: the listener hears onSuccess with the user, or onFailure. */
    public void request(String flippedId, final SystemListener listener) {
        if (!TextUtils.isEmpty(flippedId)) {
            syncManager.sync(flippedId, listener);
            return;
        }
        syncManager.login(UserSession.getUser().getThirdID(), new UserListener() {
            @Override
            public void onMessage(int code, String msg) {
                // 9003 and 8007 (bind a phone, authorize) follow a sign-in's 8003
                if (code == 8003) listener.onSuccess(UserSession.getUser());
                else if (code != 9003 && code != 8007) listener.onFailure(msg);
            }
        });
    }

    /** Asks again after a file changed; the book's listener hears the new state. */
    public void refreshBook(String flippedId) {
        syncManager.sync(flippedId, null);
    }

    /** Trades the user's token for a fresh one; the callback hears the answer. */
    public void refreshToken(String token, com.iss.access.http.callback.RequestCallBack<String> callback) {
        ApiRequests.refreshToken(token, callback);
    }
}
