/*
 * Keeps track of offline downloads and the cached items they produce. A process-wide singleton
 * holds an in-memory list of DownloadInfo records. Each record may own a DownloadTask, and all
 * tasks run on one shared single-thread executor, so queued downloads proceed one after another.
 * Persistent state lives in CacheItem rows reached through a DAO session that is built on first
 * use. Per-item values live in shared preferences under "weike_" plus the item id. Delete methods
 * remove the file on disk, reset that preference to 0 and then delete the rows, and static helpers
 * post or cancel the download notification.
 */
package com.valletix.jalrorix.weikecache;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.CacheEntityDao;
import com.valletix.jalrorix.model.DaoMaster2;
import com.valletix.jalrorix.model.DaoSession2;
import com.valletix.jalrorix.model.CacheItem;
import com.valletix.jalrorix.model.DownloadInfo;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheManager {
    /**
     * Both URL prefixes are built once when the class loads, from the base URL configured at that
     * moment; callers append an item id or a parent id.
     */
    public static final String itemDownloadUrl = ServerConfig.ApiClient.getInstance().getBaseUrl() + "/api/getdownloadurl?itemid=";
    public static final String parentDownloadUrl = ServerConfig.ApiClient.getInstance().getBaseUrl() + "/api/getdownloadurl?parentid=";
    public static int timeout = 10000;
    private static CacheManager instance;
    /**
     * Active and queued downloads, matched by key with a linear scan; an entry leaves the list
     * when it is cancelled, deleted, cleared by cancelAllDownloads or finished successfully.
     */
    final List<DownloadInfo> downloadInfos = new ArrayList<>();
    /**
     * A single worker thread, so tasks started by startDownload run strictly in submission order,
     * one at a time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private DaoSession2 daoSession;

    public static CacheManager getInstance() {
        // The second null check inside the lock keeps threads that race on first use from each
        // building an instance.
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    private CacheManager() {
    }

    public DaoSession2 getDaoSession(Context context) {
        if (daoSession == null) {
            // The helper receives the application context, so the long-lived session does not keep
            // the caller's activity alive; the session is created once and then reused.
            DaoMaster2.DevOpenHelper helper = new DaoMaster2.DevOpenHelper(context.getApplicationContext(), "jalrorix_downloadInfo.db", null);
            DaoMaster2 daoMaster2 = new DaoMaster2(helper.getWritableDb());
            daoSession = daoMaster2.newSession();
        }

        return daoSession;
    }

    /**
     * Returns the first entry whose key equals the argument, or null; equals is called on the
     * stored key, so stored keys must be non-null.
     */
    DownloadInfo findDownloadInfo(String key) {
        for (DownloadInfo info : downloadInfos) {
            if (info.key.equals(key)) {
                return info;
            }
        }
        return null;
    }

    public void startDownload(Context context, String url, String key,
                              String name, String filepath) {
        // An existing entry keeps its original filePath, and only its name and url are refreshed.
        DownloadInfo downloadInfo = findDownloadInfo(key);
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo(key, url);
            downloadInfo.filePath = filepath;
            downloadInfo.name = name;
            downloadInfos.add(downloadInfo);
        } else {
            downloadInfo.name = name;
            downloadInfo.url = url;
        }
        // A task is started only when none is attached; DownloadTask clears this reference when it
        // finishes or is cancelled, so a repeat call while one is queued or running only updates
        // name and url.
        if (downloadInfo.task == null) {
            downloadInfo.task = new DownloadTask(context, downloadInfo);
            downloadInfo.task.executeOnExecutor(executor);
        }
    }

    void cancelDownload(String key) {
        DownloadInfo downloadInfo = findDownloadInfo(key);
        if (downloadInfo != null && downloadInfo.task != null) {
            // The task is cancelled and the entry is then removed through deleteDownload; an entry
            // without a task stays in the list.
            downloadInfo.task.cancel(true);
            deleteDownload(key);
        }
    }

    void cancelAllDownloads() {
        // Removal goes through the iterator so the list can shrink while it is walked without a
        // ConcurrentModificationException; every entry is dropped, whether or not it has a task.
        ListIterator<DownloadInfo> iterator = downloadInfos.listIterator();
        while (iterator.hasNext()) {
            DownloadInfo info = iterator.next();
            if (info != null && info.task != null) {
                info.task.cancel(true);
            }
            iterator.remove();
        }
    }

    void deleteDownload(String key) {
        DownloadInfo downloadInfo = findDownloadInfo(key);
        if (downloadInfo != null) {
            if (downloadInfo.task != null) {
                downloadInfo.task.delete();
            }
            downloadInfos.remove(downloadInfo);
        }
    }

    void removeDownloadInfo(DownloadInfo info) {
        downloadInfos.remove(info);
    }

    List<CacheItem> loadAllCacheEntities(Context context) {
        return getInstance().getDaoSession(context).getCacheEntityDao().queryBuilder().build().list();
    }

    List<CacheItem> loadFinishedEntities(Context context) {
        // STATE_SUCCESS marks a finished download, the value DownloadTask sets on success.
        return getInstance().getDaoSession(context).getCacheEntityDao().
                queryBuilder().where(CacheEntityDao.Properties.State.eq(DownloadInfo.STATE_SUCCESS)).build().list();
    }

    /**
     * Any state other than STATE_SUCCESS counts as unfinished, including waiting and failed rows.
     */
    List<CacheItem> loadUnfinishedEntities(Context context) {
        return getInstance().getDaoSession(context).getCacheEntityDao().
                queryBuilder().where(CacheEntityDao.Properties.State.notEq(DownloadInfo.STATE_SUCCESS)).build().list();
    }

    public CacheItem getCacheEntity(Context context, String itemid) {
        // Looks the row up by item id and returns null when no row matches.
        return getInstance().getDaoSession(context).getCacheEntityDao().queryBuilder().where(CacheEntityDao.Properties.Itemid.eq(itemid)).build().unique();
    }

    List<CacheItem> loadChildEntities(Context context, String parentid) {
        // A null parent id gives null rather than an empty list, and only finished children are
        // returned.
        if (parentid == null) {
            return null;
        }
        return getInstance().getDaoSession(context).getCacheEntityDao().
                queryBuilder().where(CacheEntityDao.Properties.Parentid.eq(parentid),
                CacheEntityDao.Properties.State.eq(DownloadInfo.STATE_SUCCESS)).build().list();
    }

    /**
     * @return 0:不存在该课程或课程已更新
     * 1:课程未下载完成
     * 2:课程已下载完成
     */
    public String getCacheState(Context context, String itemid, String changetime) {
        // Checks run in order: no row gives "0"; a non-null changetime that differs from the
        // stored one also gives "0" as stale cache; otherwise STATE_SUCCESS gives "2" and any
        // other state "1". For example, with a stored changetime "a", a finished state and a call
        // with "b", the result is "0". A null changetime skips the staleness test.
        CacheItem cacheItem = getDaoSession(context).getCacheEntityDao()
                .queryBuilder().where(CacheEntityDao.Properties.Itemid.eq(itemid)).build().unique();
        if (cacheItem == null) {
            return "0";
        }
        if (changetime != null && !changetime.equals(cacheItem.changetime)) {
            return "0";  //旧缓存
        }
        if (cacheItem.state == DownloadInfo.STATE_SUCCESS) {
            return "2";
        } else {
            return "1";
        }
    }

    public boolean isCached(Context context, String itemid, String changetime) {
        CacheItem cacheItem = getDaoSession(context).getCacheEntityDao()
                .queryBuilder().where(CacheEntityDao.Properties.Itemid.eq(itemid)).build().unique();
        // changetime is dereferenced here, so it must be non-null; true needs a row, an equal
        // changetime and a finished state.
        if (cacheItem != null && changetime.equals(cacheItem.changetime) && cacheItem.state == DownloadInfo.STATE_SUCCESS) {
            return true;
        }
        return false;
    }

    public File getCachedFile(Context context, String itemid, String changetime) {
        File file = null;
        // Both values must be non-empty. The file name is the MD5 of itemid, an underscore and
        // changetime, so itemid "7" with changetime "x" hashes "7_x", and a new changetime points
        // to a different file. The method returns null when that file is absent.
        if (!TextUtils.isEmpty(itemid) && !TextUtils.isEmpty(changetime)) {
            File dir = context.getExternalFilesDir(null);
            String md5 = CacheKeyUtil.md5(itemid + "_" + changetime);
            file = new File(dir, md5);
            if (!file.exists()) {
                file = null;
            }
        }
        return file;
    }

    public String getCachedFilePath(Context context, String itemid, String changetime) {
        // Uses the same naming as getCachedFile but skips the emptiness and existence checks, so
        // it can name a file that has not been written yet.
        File dir = context.getExternalFilesDir(null);
        String md5 = CacheKeyUtil.md5(itemid + "_" + changetime);
        return new File(dir, md5).getAbsolutePath();
    }

    public void insertCacheEntity(Context context, CacheItem entity) {
        getInstance().getDaoSession(context).getCacheEntityDao().insert(entity);
    }

    public void updateCacheEntity(Context context, CacheItem entity) {
        getInstance().getDaoSession(context).getCacheEntityDao().update(entity);
    }

    public void updateToken(Context context, String itemid, String token, String buyurl) {
        CacheItem cacheItem = getDaoSession(context).getCacheEntityDao()
                .queryBuilder().where(CacheEntityDao.Properties.Itemid.eq(itemid)).build().unique();
        // The row is stamped with the current user id on every update, and an empty buyurl keeps
        // the stored one.
        String userid = AppUtils.getUserId(context);
        if (cacheItem != null) {
            cacheItem.token = token;
            if (!TextUtils.isEmpty(buyurl)) {
                cacheItem.buyurl = buyurl;
            }
            cacheItem.userId = userid;
            updateCacheEntity(context, cacheItem);
        }
    }

    public void deleteCacheEntity(Context context, CacheItem cacheItem) {
        if (cacheItem == null) return;
        // The file is removed first, then the preference is reset, then the database row is
        // deleted; a null cacheItem is ignored.
        File file = new File(cacheItem.filePath);
        if (file.exists()) {
            file.delete();
        }
        putPreferenceInt(context, cacheItem.itemid, 0);
        getDaoSession(context).getCacheEntityDao().delete(cacheItem);
    }

    public void deleteChildEntities(Context context, String parentId) {
        // loadChildEntities returns only finished children, so unfinished items under the same
        // parent are kept.
        List<CacheItem> entityList = loadChildEntities(context, parentId);
        if (entityList == null) {
            return;
        }
        for (CacheItem entity : entityList) {
            File file = new File(entity.filePath);
            if (file.exists()) {
                file.delete();
            }
            putPreferenceInt(context, entity.itemid, 0);
        }
        // deleteInTx removes all listed rows in one transaction, after their files are gone.
        getDaoSession(context).getCacheEntityDao().deleteInTx(entityList);
    }

    void deleteFinishedEntities(Context context) {
        CacheEntityDao dao = getDaoSession(context).getCacheEntityDao();
        // Runs the same query as loadFinishedEntities, on a DAO fetched once for both the query
        // and the delete.
        List<CacheItem> entityList = dao.queryBuilder().
                where(CacheEntityDao.Properties.State.eq(DownloadInfo.STATE_SUCCESS)).build().list();
        for (CacheItem entity : entityList) {
            File file = new File(entity.filePath);
            if (file.exists()) {
                file.delete();
            }
            putPreferenceInt(context, entity.itemid, 0);
        }
        dao.deleteInTx(entityList);
    }

    void deleteUnfinishedEntities(Context context) {
        List<CacheItem> entityList = getInstance().loadUnfinishedEntities(context);
        if (entityList == null) {
            return;
        }
        for (int i = 0; i < entityList.size(); i++) {
            CacheItem entity = entityList.get(i);
            // Unfinished items only have the partial download, which DownloadTask writes to
            // filePath plus ".tmp".
            File file = new File(entity.filePath + ".tmp");
            if (file.exists()) {
                file.delete();
            }
            putPreferenceInt(context, entity.itemid, 0);
        }
        getDaoSession(context).getCacheEntityDao().deleteInTx(entityList);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static void showDownloadNotification(Context context, int key, long when, String name,
                                                long downloadSize, long totalSize, int percent, int status) {
        // Tapping any download notification opens OfflineCacheActivity; request code 0 with
        // FLAG_CANCEL_CURRENT means each call replaces the previous pending intent.
        Intent intent = new Intent(context, OfflineCacheActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, "jalrorix_low");
        // Only the downloading state shows text, as downloaded size/total size(percent%), and a
        // progress bar out of 100; states other than the three handled here get no title.
        if (status == DownloadInfo.STATE_DOWNLOAD) {
            builder.setContentTitle(name + "下载中").setContentText(AppUtils.formatSize(downloadSize) + "/"
                    + AppUtils.formatSize(totalSize) + "(" + percent + "%)").setProgress(100, percent, false);
        } else if (status == DownloadInfo.STATE_SUCCESS) {
            builder.setContentTitle(name + "下载完成");
        } else if (status == DownloadInfo.STATE_ERROR) {
            builder.setContentTitle(name + "下载出错");
        }
        // The notification stays ongoing only while downloading, and a when of 0 hides the
        // timestamp. key is also the notification id, so repeated calls with the same key update
        // one notification.
        builder
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(status == DownloadInfo.STATE_DOWNLOAD)
                .setWhen(when)
                .setShowWhen(when != 0)
                .setColor(ContextCompat.getColor(context, R.color.theme_color))
                .setSmallIcon(R.drawable.ic_notification_animate);
        if (notificationManager != null) {
            notificationManager.notify(key, builder.build());
        }
    }

    public static int getPreferenceInt(Context context, String itemid) {
        // An empty item id reads as 1 without touching preferences; otherwise an absent key reads
        // as 0.
        if (TextUtils.isEmpty(itemid)) {
            return 1;
        }
        return PrefUtils.getInt(context, "weike_" + itemid, 0);
    }

    public static void putPreferenceInt(Context context, String itemid, int progress) {
        // Empty item ids are ignored; the delete methods pass 0 here to reset an item's stored
        // value.
        if (TextUtils.isEmpty(itemid)) {
            return;
        }
        PrefUtils.putInt(context, "weike_" + itemid, progress);
    }
}
