/*
 * Static helpers over the SDK's local database and download store. Download rows are found by a
 * composite file name, "<book prefix>%<module>#<type>", and scoped to the app id. Per-user book
 * auth rows are checked and written, module and file-version rows are read and deleted, and
 * network requests are started whose callbacks report to listeners. Each database method builds a
 * DbUtils from DBManager's config and assigns it to the shared static db field before use.
 * Deletion clears both the download store (files and entries by name prefix) and the database
 * tables for a book.
 */
package com.galveren.flippedjxb.sdk.download;

import android.content.Context;
import android.text.TextUtils;

import com.iss.access.DbUtils;
import com.iss.access.db.sqlite.WhereBuilder;
import com.iss.access.exception.DbException;
import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.Listener.UseModuleListener;
import com.galveren.flippedjxb.sdk.R;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.data.PayState;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.db.DownloadInfoByBook;
import com.galveren.flippedjxb.sdk.db.FileVersionInfo;
import com.galveren.flippedjxb.sdk.db.FlippedAuthInfo;
import com.galveren.flippedjxb.utils.DateUtils;
import com.galveren.flippedjxb.utils.NetUtils;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class BookFileManager {
    private static Logger logger = Logger.getLogger(BookFileManager.class);

    /**
     * Reassigned by every method that touches the database, so it holds whichever instance was
     * created last.
     */
    static DbUtils db;

    /**
     * 某个模块下载地址
     */
    private static String queryDownloadPath(Context context, String... infos) {
        String[] queryInfos = infos.clone();
        String fileName = "";
        // With one argument, the dictionary and grammar types map to "<type>%<channel>#<type>".
        // Any other value is taken as a book id: its last two characters are dropped and the
        // channel and BOOK type are appended. For example, "1234AB" becomes "1234%<channel>#<book
        // type>".
        if (queryInfos.length == 1) {
            if (queryInfos[0].equals(FileType.DICT.value()))
                fileName = FileType.DICT.value() + "%" + SdkSettings.getInstance().getChannel() + "#" + FileType.DICT.value();
            else if (queryInfos[0].equals(FileType.GRAMMERS.value()))
                fileName = FileType.GRAMMERS.value() + "%" + SdkSettings.getInstance().getChannel() + "#" + FileType.GRAMMERS.value();
            else {
                //查询整本下载地址
                fileName = queryInfos[0].substring(0, queryInfos[0].length() - 2) + "%" + SdkSettings.getInstance().getChannel() + "#" + FileType.BOOK.value();
            }
        } else if (queryInfos.length == 3) {
            // With three arguments (book, module, type), module "MODULE 1 - Unit 1" of a book id
            // containing "A" resolves to the whole-book row. Every other case builds "<book minus
            // last two chars>%<module>#<type>".
            if (queryInfos[1].equals("MODULE 1 - Unit 1") && queryInfos[0].contains("A")) {
                fileName = queryInfos[0].substring(0, queryInfos[0].length() - 2) + "%" + SdkSettings.getInstance().getChannel() + "#" + FileType.BOOK.value();
            } else {
                fileName = queryInfos[0].substring(0, queryInfos[0].length() - 2) + "%" + queryInfos[1] + "#" + queryInfos[2];
            }
        } else {
            RuntimeException exception = new RuntimeException("error parameter");
        }
        db = DbUtils.create(DBManager.getDaoConfig(context));
        DownloadInfo moduleInfo = null;
        try {
            // The row must match both the file name and the app id, which is stored in the "value"
            // column. A DbException leaves moduleInfo null, so the method returns the empty path.
            moduleInfo = db.findFirst(com.iss.access.db.sqlite.Selector.from(DownloadInfo.class).where("fileName", "=", fileName).and("value", "=", SdkSettings.getInstance().getAppId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A path is returned only when the row's state is UNZIPSUCCESS and its save path is an
        // existing directory with at least one entry. Callers treat the empty result as "not
        // downloaded".
        if (moduleInfo != null && moduleInfo.getFileState() == FileState.UNZIPSUCCESS.value()) {
            File moduleFile = new File(moduleInfo.getFileSavePath());
            if (moduleFile.exists() && moduleFile.isDirectory() && moduleFile.listFiles().length > 0) {
                return moduleInfo.getFileSavePath();
            }
        }
        return "";
    }

    /**
     * 是否已下载
     */
    public static boolean isDownloaded(Context context, String bookID, String moduleName, String[] fileTypeArray) {
        logger.info("[检查是否下载]参数:bookId-" + bookID + "  moduleName-" + moduleName + "  fileTypeArray-" + Arrays.toString(fileTypeArray));
        boolean isDown = true;
        // With no module and a null type array, only the whole-book path is checked. Otherwise
        // every type needs a path, and one missing type makes the result false. For example, types
        // {"a","b"} with only "a" unzipped gives false. An empty array gives true. A non-empty
        // moduleName requires a non-null array.
        if (TextUtils.isEmpty(moduleName) && fileTypeArray == null) {
            isDown = !TextUtils.isEmpty(queryDownloadPath(context, bookID));
        } else {
            for (String type : fileTypeArray) {
                if (TextUtils.isEmpty(queryDownloadPath(context, bookID, moduleName, type)))
                    isDown = false;
            }
        }
        logger.info("[检查是否下载]结果-" + isDown);
        return isDown;
    }

    /**
     * 本地是否有书本权限,只有当日可用
     */
    public static boolean hasLocalBookAuth(Context context, String bookID) {
        logger.info("[本地书本权限]参数：bookID-" + bookID);
        // The result stays false unless an auth row for this book and the current user exists, its
        // sign verifies, and its lost date is recent enough. The sign is checked against the lost
        // date, book id and third-party id.
        boolean result = false;
        db = DbUtils.create(DBManager.getDaoConfig(context));
        try {
            FlippedAuthInfo info = db.findFirst(com.iss.access.db.sqlite.Selector.from(FlippedAuthInfo.class).where("flippedId", "=", bookID)
                    .and("userID", "=", UserSession.getUser().getUserID()));
            if (info != null) {
                boolean isSuccess = SignUtils.verifySign(info.getLostDate(), bookID, UserSession.getUser().getThirdID(), info.getSign());
                if (isSuccess) {
                    // The parsed lost-date time must be later than 24 hours before now.
                    if (DateUtils.stringToLong(info.getLostDate(), "yyyy-MM-dd") > (System.currentTimeMillis() - 24 * 3600 * 1000))
                        result = true;
                } else
                    new IllegalArgumentException(context.getString(R.string.system_toast));
            }
        } catch (Exception ex) {

        }
        logger.info("[本地书本权限]结果：" + result);
        return result;
    }

    /**
     * 标记图书需要授权
     */
    public static void markWaitAuth(Context context, String bookID) {
        db = DbUtils.create(DBManager.getDaoConfig(context));
        try {
            // A new row gets the default date and a sign computed over the same three values that
            // hasLocalBookAuth verifies. An existing row keeps its date and sign, and only its pay
            // state changes to WAITEAUTH.
            FlippedAuthInfo info = db.findFirst(com.iss.access.db.sqlite.Selector.from(FlippedAuthInfo.class).where("flippedId", "=", bookID).and("userID", "=", UserSession.getUser().getUserID()));
            if (info == null) {
                info = new FlippedAuthInfo();
                info.setFlippedId(bookID);
                info.setLostDate(SdkSettings.getInstance().getDefaultDate());
                info.setUserID(UserSession.getUser().getUserID());
                info.setSign(SignUtils.computeSign(SdkSettings.getInstance().getDefaultDate(), bookID, UserSession.getUser().getThirdID()));

            }
            info.setPayState(PayState.WAITEAUTH.value());
            db.saveOrUpdate(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * check book auth online
     */
    public static void checkOnlineAuth(Context context, String bookID, SystemListener listener) {
        // When offline with a listener, the method reports 8008 and stops. With a null listener,
        // the request is still sent.
        if (NetUtils.getNetWorkType(context) == 0 && listener != null) {
            listener.onMessage(8008, "请检查您的网络连接");
            return;
        }
        logger.info("[联网书本权限]参数：bookID-" + bookID);
        // The book id becomes the callback's user tag, and AuthQueryCallback later hands it to
        // AuthCheckTask.
        ApiRequests.getBookAuth(bookID, new AuthQueryCallback(bookID, context, listener));
    }

    /**
     * 获取模块下载路径
     */
    public static DownloadInfo getDownloadInfo(Context context, String bookID, String moduleName, FileType fileType) {
        db = DbUtils.create(DBManager.getDaoConfig(context));
        DownloadInfo moduleInfo = null;
        try {
            // Unlike queryDownloadPath, the full bookID is used as the name prefix. The result is
            // null when no row matches or the query throws.
            moduleInfo = db.findFirst(com.iss.access.db.sqlite.Selector.from(DownloadInfo.class).where("fileName", "=", bookID + "%" + moduleName + "#" + fileType.value())
                    .and("value", "=", SdkSettings.getInstance().getAppId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return moduleInfo;
    }

    /**
     * Returns the version rows stored for the book, or null if the query throws.
     */
    public static List<FileVersionInfo> getFileVersions(Context context, String bookID) {
        db = DbUtils.create(DBManager.getDaoConfig(context));
        List<FileVersionInfo> versions = null;
        try {
            versions = db.findAll(com.iss.access.db.sqlite.Selector.from(FileVersionInfo.class).where("bookID", "=", bookID));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return versions;
    }

    /**
     * Only rows matching book, module and type together are deleted. DownloadCallback calls this
     * after an update finishes unzipping.
     */
    public static void deleteFileVersion(Context context, String bookID, String moduleName, String fileType) {
        db = DbUtils.create(DBManager.getDaoConfig(context));
        try {
            db.delete(FileVersionInfo.class, WhereBuilder.b("bookID", "=", bookID).and("moduleName", "=", moduleName)
                    .and("fileType", "=", fileType));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 联网绑定设备
     */
    public static void bindDevice(Context context, SystemListener listener) {
        db = DbUtils.create(DBManager.getDaoConfig(context));
        logger.info("[联网绑定设备]");
        // The listener rides as the callback's user tag. BindedDevicesCallback reports 8005 with
        // the computed bind flag, or an error code.
        ApiRequests.getBindedDevices(UserSession.getUser().getUserID(), new BindedDevicesCallback(listener));
    }

    /**
     * 解绑备
     */
    public static void unbindDevice(SystemListener listener) {
        // SwitchDeviceCallback clears the session user's bind flag on success and reports 8011
        // with the server's "left" value.
        ApiRequests.switchDevice(UserSession.getUser().getUserID(), new SwitchDeviceCallback(listener));
    }

    /**
     * 获取授权状态
     */
    public static PayState getPayState(Context context, String moduleName) {
        // The lookup uses the flippedId column, the same column other methods fill with book ids.
        // No row gives NOPAY. On a DbException, payState stays 0 and is still passed to
        // PayState.valueOf.
        db = DbUtils.create(DBManager.getDaoConfig(context));
        int payState = 0;
        try {
            FlippedAuthInfo authInfo = db.findFirst(com.iss.access.db.sqlite.Selector.from(FlippedAuthInfo.class).where("flippedId", "=", moduleName)
                    .and("userID", "=", UserSession.getUser().getUserID()));
            payState = authInfo == null ? PayState.NOPAY.value() : authInfo.getPayState();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return PayState.valueOf(payState);
    }

    /**
     * manual fetch book usable modules
     */
    public static void fetchUsableModules(Context context, String bookID, UseModuleListener listener) {
        db = DbUtils.create(DBManager.getDaoConfig(context));
        // Always goes to the server, even when module rows are stored locally. The book id is
        // passed to the response handler.
        ApiRequests.getBookUsableModules(bookID, new UseModuleResponseHandler(bookID, listener));
    }

    /**
     * current user has file list
     */
    public static void getUseModules(Context context, String bookID, UseModuleListener listener) {
        // Stored module rows are used first; the server is asked only when none exist.
        if (!getStoredModules(context, bookID, listener)) fetchUsableModules(context, bookID, listener);
    }

    /** The modules stored for the book, for the listener; false when none are stored. */
    public static boolean getStoredModules(Context context, String bookID, UseModuleListener listener) {
        db = DbUtils.create(DBManager.getDaoConfig(context));
        try {
            List<DownloadInfoByBook> downList = db.findAll(com.iss.access.db.sqlite.Selector.from(DownloadInfoByBook.class)
                    .where("bookID", "=", bookID));
            // The map keeps insertion order. A later row for the same module replaces its type but
            // keeps its first position. Types are de-duplicated with a substring test. For
            // example, rows (M1,mp3), (M2,mp3), (M2,pdf) give {M1=pdf? no: M1=mp3, M2=pdf} and
            // "mp3,pdf".
            String fileTypeString = "";
            if (downList != null && downList.size() > 0) {
                LinkedHashMap<String, String> result = new LinkedHashMap<>();
                for (DownloadInfoByBook ck : downList) {
                    result.put(ck.getModuleName(), ck.getFileType());
                    if (!fileTypeString.contains(ck.getFileType()))
                        fileTypeString += ck.getFileType() + ",";
                }
                // Removes the trailing comma left by the loop before the result goes to the
                // listener.
                fileTypeString = fileTypeString.substring(0, fileTypeString.length() - 1);
                listener.onUseModuleString(result, fileTypeString);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The user is signed in on the SDK server: the listener hears the sign-in (8003).
     */
    public static void onLoggedIn(SystemListener listener) {
        listener.onMessage(8003, "登陆成功");
    }

    /**
     * The modules of a book the user may use, with their file types, for the listener.
     */
    public static void downloadModule(Context context, String bookID, final SystemListener listener) {
        // Adapts the SystemListener to a UseModuleListener. Module results are forwarded
        // unchanged, and errors arrive as onMessage with the same code.
        getUseModules(context, bookID, new UseModuleListener() {
            @Override
            public void onUseModuleString(java.util.LinkedHashMap<String, String> modules, String fileTypes) {
                listener.onUseModuleString(modules, fileTypes);
            }

            @Override
            public void onError(int code, String error) {
                listener.onMessage(code, error);
            }
        });
    }

    /**
     * The ids of the books whose files are on the device.
     */
    public static void syncDownloadList(Context context, SystemListener listener) {
        listener.onSuccess(com.galveren.flippedjxb.sdk.dw.DownloadHelper.getDownloadedFiles(context));
    }

    /**
     * Stops the book's downloads and deletes its files and download rows.
     */
    public static void deleteBook(Context context, String bookID) {
        // Drops the book id's last two characters and appends "%", the same prefix
        // queryDownloadPath builds. For example, "1234AB" becomes "1234%", which matches every
        // module of that book.
        deleteModule(context, bookID.substring(0, bookID.length() - 2) + "%");
    }

    /**
     * Stops the downloads whose rows are named with the prefix ("123%" a book, "123%module#" a module) and deletes
     * their files and rows.
     */
    public static void deleteModule(Context context, String namePrefix) {
        com.galveren.flippedjxb.sdk.login.DownloadManager store = com.galveren.flippedjxb.sdk.service.DownloadService.getInstance(context);
        try {
            // Walks from the last index down, so removing an entry only touches indices already
            // visited.
            for (int i = store.count() - 1; i >= 0; i--) {
                DownloadInfo info = store.getByIndex(i);
                if (info.getFileName().startsWith(namePrefix)) {
                    store.remove(info);
                    deleteFiles(new File(info.getFileSavePath()));
                    // Also deletes the save path with a trailing ".zip" removed, which covers the
                    // unzipped copy. When the path has no ".zip" suffix, the same path is passed
                    // again and the second call finds nothing.
                    File unzipped = new File(info.getFileSavePath().replaceAll("\\.zip$", ""));
                    deleteFiles(unzipped);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete does not remove a
     * non-empty directory. listFiles gives null for plain files and missing paths, which ends the
     * recursion. Delete results are ignored.
     */
    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteFiles(child);
        file.delete();
    }

    /**
     * Deletes what is stored about the book (its modules, waiting updates and auth record); the listener, if any,
     * hears the book id.
     */
    public static void deleteBookData(Context context, String bookID, SystemListener listener) {
        // The three deletes run in order, and a DbException stops the later ones and is reported
        // through onFailure. The auth delete filters only by flippedId, so it removes the auth
        // rows of every user for that book.
        db = DbUtils.create(DBManager.getDaoConfig(context));
        try {
            db.delete(DownloadInfoByBook.class, WhereBuilder.b("bookID", "=", bookID));
            db.delete(FileVersionInfo.class, WhereBuilder.b("bookID", "=", bookID));
            db.delete(FlippedAuthInfo.class, WhereBuilder.b("flippedId", "=", bookID));
            if (listener != null) listener.onSuccess(bookID);
        } catch (DbException e) {
            if (listener != null) listener.onFailure(e.getMessage());
        }
    }
}
