package com.galveren.flippedjxb.sdk.download;

import android.content.Context;
import android.text.TextUtils;

import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.bean.DownloadParameter;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.helper.SignedUrlBuilder;
import com.galveren.flippedjxb.sdk.service.DownloadService;
import com.iss.access.exception.DbException;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Downloads single files of a book (one module and file type each) from the SDK server through the download store,
 * telling the listener registered under "bookID%moduleName#fileType" how it goes.
 */
public class DownloadManager {
    static Context appContext;
    static com.galveren.flippedjxb.sdk.login.DownloadManager infoDao;

    final HashMap<String, DownloadSingleFileListener> listeners = new HashMap<>();
    /** Keys (bookID + moduleName + fileType, no separators) of downloads that were cancelled and not yet finished. */
    final HashSet<String> pending = new HashSet<>();
    final NumberFormat numberFormat = NumberFormat.getInstance();

    public DownloadManager(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        infoDao = DownloadService.getInstance(appContext);
        numberFormat.setMaximumFractionDigits(2);
    }

    /** A host app's user not yet signed in on the SDK server is signed in first (retry), as SyncManager.sync does. */
    public void download(DownloadParameter parameter, DownloadSingleFileListener listener) {
        listeners.put(key(parameter), listener);
        if (!TextUtils.isEmpty(UserSession.getUser().getThirdID()) && TextUtils.isEmpty(UserSession.getUser().getUserID())) {
            retry(parameter);
        } else {
            resume(parameter);
        }
    }

    /**
     * Starts (or goes on with) the download of the file into the book's folder of the SDK's save folder,
     * c32("bookDown")/c32(bookID), where the reader finds the book's catalogue (XmlUnits) and, two folders up, its cache.
     */
    void resume(DownloadParameter parameter) {
        String bookID = parameter.getBookID();
        String name = bookID.substring(0, bookID.length() - 2) + "%" + parameter.getModuleName() + "#" + parameter.getFileType().value();
        String url = SignedUrlBuilder.buildDownloadUrl(UserSession.getUser().getUserID(), parameter);
        SdkApi api = SDKClient.getService(SdkApi.class);
        File dir = new File(savePath(), api.c32("bookDown") + File.separator + api.c32(bookID));
        dir.mkdirs();
        String path = new File(dir, parameter.getModuleName() + "#" + parameter.getFileType().value() + ".zip").getPath();
        try {
            infoDao.startDownload(url, name, path, !parameter.getCurrVersion().isEmpty(),
                    new DownloadCallback(this, parameter, parameter));
        } catch (DbException e) {
            DownloadSingleFileListener listener = listeners.get(key(parameter));
            if (listener != null) listener.onError(8002, e.getMessage());
        }
    }

    /** Signs in on the SDK server again; a sign-in (8003) goes on with the download. */
    void retry(DownloadParameter parameter) {
        SDKClient.getService(SdkApi.class).checkUserLogin(appContext, new ModuleMessageListener(this, parameter));
    }

    /** The file is on the device: it is no longer pending. */
    void finish(DownloadParameter parameter) {
        pending.remove(parameter.getBookID() + parameter.getModuleName() + parameter.getFileType().value());
    }

    private static String savePath() {
        String path = SdkSettings.getInstance().getConfig().getSavePath();
        return path != null ? path : new File(appContext.getFilesDir(), "flippedjxb").getPath();
    }

    private static String key(DownloadParameter parameter) {
        return parameter.getBookID() + "%" + parameter.getModuleName() + "#" + parameter.getFileType().value();
    }
}
