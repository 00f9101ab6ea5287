/*
 * Gives each session its own copy of both DAO configs, so entity caches stay separate between
 * sessions. It then builds the two DAOs and maps each entity class to its DAO for generic session
 * calls.
 */
package com.valletix.jalrorix.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession2 extends AbstractDaoSession {

    private final DaoConfig cacheEntityDaoConfig;
    private final DaoConfig pushTagDaoConfig;

    private final CacheEntityDao cacheEntityDao;
    private final PushTagDao pushTagDao;

    public DaoSession2(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same master map.
        cacheEntityDaoConfig = daoConfigMap.get(CacheEntityDao.class).clone();
        cacheEntityDaoConfig.initIdentityScope(type);

        pushTagDaoConfig = daoConfigMap.get(PushTagDao.class).clone();
        pushTagDaoConfig.initIdentityScope(type);

        cacheEntityDao = new CacheEntityDao(cacheEntityDaoConfig, this);
        pushTagDao = new PushTagDao(pushTagDaoConfig, this);

        // CacheItem entities are routed to CacheEntityDao, and PushTag entities to PushTagDao.
        registerDao(CacheItem.class, cacheEntityDao);
        registerDao(PushTag.class, pushTagDao);
    }
    
    /**
     * Empties both identity caches, so later loads read rows from the database again.
     */
    public void clear() {
        cacheEntityDaoConfig.clearIdentityScope();
        pushTagDaoConfig.clearIdentityScope();
    }

    public CacheEntityDao getCacheEntityDao() {
        return cacheEntityDao;
    }

    public PushTagDao getPushTagDao() {
        return pushTagDao;
    }

}
