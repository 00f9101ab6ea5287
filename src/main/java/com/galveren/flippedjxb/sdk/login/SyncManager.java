/*
 * Runs the sync of one book: sync stores the book's listener, then either logs in with the
 * third-party id or goes straight to loading modules. A network type of 0 is taken as offline and
 * selects local fallbacks instead of online requests, both for the module list and for auth and
 * bind status. ModuleQueryListener, LoginSyncListener and ModuleUpdateCallback call back into this
 * class and report through listeners as message codes. unzippedFlags is filled once at
 * construction and handed to every ModuleDownloadTask.
 */
package com.galveren.flippedjxb.sdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.iss.access.exception.DbException;
import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.Listener.UseModuleListener;
import com.galveren.flippedjxb.sdk.Listener.UserListener;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.db.FileVersionInfo;
import com.galveren.flippedjxb.sdk.download.ApiRequests;
import com.galveren.flippedjxb.sdk.download.BookFileManager;
import com.galveren.flippedjxb.sdk.download.UserSession;
import com.galveren.flippedjxb.sdk.helper.ActiveUserStats;
import com.galveren.flippedjxb.sdk.helper.ProgressSync;
import com.galveren.flippedjxb.sdk.helper.SpeechStats;
import com.galveren.flippedjxb.utils.NetUtils;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 同步数据
 */

public class SyncManager {
    static Logger logger = Logger.getLogger(SyncManager.class);

    Context context;
    /**
     * Keyed by file name; only names of UNZIPSUCCESS rows read at construction are set to true.
     */
    HashMap<String, Boolean> unzippedFlags = new HashMap<>();
    com.iss.access.DbUtils db;
    /**
     * One listener per book id; a later sync for the same book replaces it, while a null listener
     * keeps the earlier one.
     */
    HashMap<String, SystemListener> listeners = new HashMap<>();

    public SyncManager(Context context) {
        this.context = context;
        try {
            db = com.iss.access.DbUtils.create(DBManager.getDaoConfig(context));
            // Reads UNZIPSUCCESS rows of every app id, unlike DownloadManager, which filters by
            // the current app id.
            List<DownloadInfo> archives = db.findAll(com.iss.access.db.sqlite.Selector.from(DownloadInfo.class).where("fileState", "=", FileState.UNZIPSUCCESS.value()));
            if (archives != null) {
                for (DownloadInfo i : archives) {
                    // Only names containing "#" are flagged, such as the "...#" +
                    // FileType.PDF.value() records built by DownloadManager.addPlaceholders.
                    if (i.getFileName().contains("#")) {
                        unzippedFlags.put(i.getFileName(), true);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void sync(String bookId, SystemListener listener) {
        if (listener != null)
            listeners.put(bookId, listener);
        // Login runs only when a third id exists and the user id is empty, e.g. thirdID "x" with
        // userID "" logs in; with any user id set, modules load directly.
        if ((!TextUtils.isEmpty(UserSession.getUser().getThirdID())) && TextUtils.isEmpty(UserSession.getUser().getUserID()))
            login(UserSession.getUser().getThirdID(), new LoginSyncListener(this, bookId));
        else loadModules(bookId);

        // Stats and progress uploads happen only online and do not depend on the result of login
        // or module loading.
        if (NetUtils.getNetWorkType(context) != 0) {
            SpeechStats.uploadSpeechStats(context);
            ProgressSync.uploadProgress(context);

            if (!TextUtils.isEmpty(UserSession.getUser().getUserID()))
                ActiveUserStats.recordActiveUser(context);
        }
    }


    final void loadModules(String bookId) {
        fetchModules(bookId, new ModuleQueryListener(this, bookId));
    }

    private void fetchModules(String bookId, UseModuleListener callback) {
        // Online asks the server for usable modules; offline reads them locally, with the same
        // callback either way.
        if (NetUtils.getNetWorkType(context) != 0)
            BookFileManager.fetchUsableModules(context, bookId, callback);
        else BookFileManager.getUseModules(context, bookId, callback);
    }

    /**
     * Online, checkOnlineAuth reports to the book's listener; offline, 8006 carries the local auth
     * result.
     */
    final void pushModuleStatus(String bookId) {
        if (NetUtils.getNetWorkType(context) != 0)
            BookFileManager.checkOnlineAuth(context, bookId, listeners.get(bookId));
        else {
            listeners.get(bookId).onMessage(8006, BookFileManager.hasLocalBookAuth(context, bookId));
        }
    }

    final void pushBingStatus(String bookId) {
        // Online binds the device; offline, 8005 carries the stored bind flag.
        if (NetUtils.getNetWorkType(context) != 0)
            BookFileManager.bindDevice(context, listeners.get(bookId));
        else listeners.get(bookId).onMessage(8005, UserSession.getUser().isBing());
    }

    void syncFileType(String bookId, FileType type) {
        // The file type value becomes the callback's user tag, so the reply knows which type it
        // belongs to.
        ApiRequests.getOfflineVersion(UserSession.getUser().getUserID(), bookId, new ModuleUpdateCallback(this, type.value(), bookId));
    }

    /**
     * Sends 8004 false only when no FileVersionInfo row exists for the book; when rows exist
     * nothing is sent.
     */
    public void checkVersionExists(String bookId) {
        try {
            if (db.count(com.iss.access.db.sqlite.Selector.from(FileVersionInfo.class).where("bookID", "=", bookId)) == 0) {
                listeners.get(bookId).onMessage(8004, false);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void login(String thirdID, UserListener listener) {
        // The result reaches listener through LoginHttpCallback; during sync that listener is a
        // LoginSyncListener.
        ApiRequests.checkSdkPermission(thirdID,"", new LoginHttpCallback(listener));
    }
}
