/*
 * Continues a sync after the login started by SyncManager.sync: code 8003 records an active user
 * and loads the book's modules. Codes 9003, 8007 and 8001 go to the book's listener unchanged, and
 * any other code is logged and reported as 8002 with the same message, e.g. 8000 reaches the
 * listener as 8002.
 */
package com.galveren.flippedjxb.sdk.login;

import com.galveren.flippedjxb.sdk.Listener.UserListener;
import com.galveren.flippedjxb.sdk.helper.ActiveUserStats;

class LoginSyncListener extends UserListener {
    final String bookId;
    final SyncManager manager;

    LoginSyncListener(SyncManager manager, String bookId) {
        this.manager = manager;
        this.bookId = bookId;
    }

    @Override
    public void onMessage(int code, String error) {
        if (code == 8003) {
            ActiveUserStats.recordActiveUser(manager.context);
            manager.loadModules(bookId);
        } else if (code == 9003)
            manager.listeners.get(bookId).onMessage(code, error);
        else if (code == 8007)
            manager.listeners.get(bookId).onMessage(code, error);
        else if (code == 8001)
            manager.listeners.get(bookId).onMessage(code, error);
        else {
            manager.logger.info("[同步系统信息]用户登录失败:" + error);
            manager.listeners.get(bookId).onMessage(8002, error);
        }
    }
}
