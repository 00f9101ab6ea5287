/*
 * Builds one DAO per entity for a given database and identity-scope type, from the configs
 * DaoMaster registered. Each config is cloned before its identity scope is set, so sessions opened
 * from one DaoMaster keep separate entity caches. The DAOs are registered by entity class so the
 * base session's generic calls can find them, and clear empties the three caches without touching
 * the database.
 */
package com.tencent.qcloud.timchat.greendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the IM database: hands out one DAO per entity.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig currentUserProfileDaoConfig;
    private final DaoConfig jalrorixUserProfileDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;

    private final CurrentUserProfileDao currentUserProfileDao;
    private final JalrorixUserProfileDao jalrorixUserProfileDao;
    private final SearchHistoryDao searchHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the master's shared config; without it
        // every session would share, and reset, one cache.
        currentUserProfileDaoConfig = daoConfigMap.get(CurrentUserProfileDao.class).clone();
        currentUserProfileDaoConfig.initIdentityScope(type);

        jalrorixUserProfileDaoConfig = daoConfigMap.get(JalrorixUserProfileDao.class).clone();
        jalrorixUserProfileDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        currentUserProfileDao = new CurrentUserProfileDao(currentUserProfileDaoConfig, this);
        jalrorixUserProfileDao = new JalrorixUserProfileDao(jalrorixUserProfileDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);

        registerDao(CurrentUserProfile.class, currentUserProfileDao);
        registerDao(JalrorixUserProfile.class, jalrorixUserProfileDao);
        registerDao(SearchHistory.class, searchHistoryDao);
    }

    public void clear() {
        // After clear, later loads read rows afresh, and objects loaded earlier are no longer the
        // cached instances.
        currentUserProfileDaoConfig.clearIdentityScope();
        jalrorixUserProfileDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
    }

    public CurrentUserProfileDao getCurrentUserProfileDao() {
        return currentUserProfileDao;
    }

    public JalrorixUserProfileDao getJalrorixUserProfileDao() {
        return jalrorixUserProfileDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }
}
