/*
 * Lazily opens a single greenDAO session on a local database and exposes two DAOs, one for search
 * history and one for the signed-in user's cached profile. Both DAOs come from the session created
 * in the private constructor, so every call shares one database connection.
 */
package com.tencent.qcloud.timchat.utils;

import com.jalrorix.util.Utils;
import com.tencent.qcloud.timchat.greendao.CurrentUserProfile;
import com.tencent.qcloud.timchat.greendao.CurrentUserProfileDao;
import com.tencent.qcloud.timchat.greendao.DaoMaster;
import com.tencent.qcloud.timchat.greendao.DaoSession;
import com.tencent.qcloud.timchat.greendao.SearchHistory;
import com.tencent.qcloud.timchat.greendao.SearchHistoryDao;

import java.util.List;

import org.greenrobot.greendao.database.Database;

public class GreenDaoHelper {

    private static volatile GreenDaoHelper singleton = null;
    private final SearchHistoryDao searchHistoryDao;
    private final CurrentUserProfileDao currentUserProfileDao;

    private GreenDaoHelper() {
        // DevOpenHelper drops and recreates all tables when the schema version changes, so stored
        // history and profiles do not survive such an upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(IMHelper.getInstance().getApplication(),
                "jalrorix-user-profile-db");
        Database db = helper.getWritableDb();
        DaoSession daoSession = new DaoMaster(db).newSession();
        currentUserProfileDao = daoSession.getCurrentUserProfileDao();
        searchHistoryDao = daoSession.getSearchHistoryDao();
    }


    public static GreenDaoHelper getInstance() {
        if (singleton == null) {
            synchronized (GreenDaoHelper.class) {
                if (singleton == null) {
                    singleton = new GreenDaoHelper();
                }
            }
        }
        return singleton;
    }

    /**
     * 我的搜索历史
     */

    public List<SearchHistory> getSearchHistory() {
        // A prefix match: rows whose Identifier starts with the current user id, newest TimeStamp
        // first.
        return searchHistoryDao.queryBuilder()
                .where(SearchHistoryDao.Properties.Identifier.like(Utils.getUserId(IMHelper.getInstance().getApplication()) + "%"))
                .orderDesc(SearchHistoryDao.Properties.TimeStamp)
                .list();
    }

    public void updateHistory(List<SearchHistory> histories) {
        // Writes the whole list in one transaction; rows with an existing key are overwritten.
        searchHistoryDao.insertOrReplaceInTx(histories);
    }

    public void deleteHistory(String key) {
        searchHistoryDao.deleteByKey(key);
    }

    /**
     * 当前用户信息
     */
    public CurrentUserProfile getCurrentUserProfile(String uid) {
        // Returns null when no row has this key.
        return currentUserProfileDao.load(uid);
    }

    public void setCurrentUserProfile(CurrentUserProfile profile) {
        currentUserProfileDao.insertOrReplace(profile);
    }

    public void deleteCurrentUserProfile(String key) {
        currentUserProfileDao.deleteByKey(key);
    }
}
