/*
 * Keeps one process-wide greenDAO session for the app database. getInstance hands out the shared
 * manager, getDaoSession opens the database on first use and caches the session, and
 * getPushTagQueryBuilder starts PushTag queries from that session.
 */
package com.valletix.jalrorix.utils;

import android.content.Context;

import com.valletix.jalrorix.model.DaoMaster2;
import com.valletix.jalrorix.model.DaoSession2;
import com.valletix.jalrorix.model.PushTag;

import org.greenrobot.greendao.query.QueryBuilder;

public class DaoManager {

    private static DaoManager instance;
    private DaoSession2 daoSession;

    private DaoManager() {
    }

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens "jalrorix_app2.db" once with the application context; later calls return the same
     * session whatever context they pass.
     */
    public DaoSession2 getDaoSession(Context context) {
        if (daoSession == null) {
            DaoMaster2.DevOpenHelper devOpenHelper = new DaoMaster2.DevOpenHelper(context.getApplicationContext(), "jalrorix_app2.db", null);
            DaoMaster2 master2 = new DaoMaster2(devOpenHelper.getWritableDb());
            daoSession = master2.newSession();
        }
        return daoSession;
    }

    /**
     * Each call returns a new builder, so conditions added for one query don't carry over to the
     * next.
     */
    public QueryBuilder<PushTag> getPushTagQueryBuilder(Context context) {
        return getDaoSession(context).getPushTagDao().queryBuilder();
    }
}
