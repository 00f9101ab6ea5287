/*
 * Receives the usable-module result for one book from SyncManager.loadModules and first forwards
 * it to that book's listener. With a logged-in user id, each comma-separated entry of moduleString
 * becomes a FileType whose offline version is requested, followed by the module-auth and
 * device-bind checks. Without a user id, the listener instead gets 8006, 8005 and 8004, all false,
 * the codes the logged-in path produces through pushModuleStatus, pushBingStatus and
 * ModuleUpdateCallback.
 */
package com.galveren.flippedjxb.sdk.login;

import android.text.TextUtils;

import com.galveren.flippedjxb.sdk.Listener.UseModuleListener;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.download.UserSession;

import java.util.LinkedHashMap;

/**
 * 回调
 */
class ModuleQueryListener implements UseModuleListener {
    final SyncManager manager;
    final String bookId;

    ModuleQueryListener(SyncManager manager, String bookId) {
        this.manager = manager;
        this.bookId = bookId;
    }

    @Override
    public void onUseModuleString(LinkedHashMap<String, String> module, String moduleString) {
        manager.listeners.get(bookId).onUseModuleString(module, moduleString);
        if (!TextUtils.isEmpty(UserSession.getUser().getUserID())) {
            // For moduleString "a,b" this makes two syncFileType calls, one for each entry after
            // FileType.stringToFileType.
            for (String s : moduleString.split(",")) {
                manager.syncFileType(bookId, FileType.stringToFileType(s));
            }

            manager.pushModuleStatus(bookId);
            manager.pushBingStatus(bookId);
        } else {
            manager.logger.info("[同步系统信息]用户未登陆，游客模式");
            manager.listeners.get(bookId).onMessage(8006, false);
            manager.listeners.get(bookId).onMessage(8005, false);
            manager.listeners.get(bookId).onMessage(8004, false);
        }
    }

    @Override
    public void onError(int code, String error) {
        // On error no file type is synced and neither status check runs; only the code reaches the
        // listener.
        manager.logger.info("[同步系统信息]可用单元信息查询出错，暂停所有权限查询，用户返回");
        manager.listeners.get(bookId).onMessage(code, error);
    }
}
