/*
 * Defines a greenDAO schema, version 28, with two tables: cache entities and push tags. The static
 * helpers create or drop both tables. The constructor registers both DAO classes into
 * daoConfigMap. Each newSession call hands that shared map to a new DaoSession2, so registration
 * has to happen before any session is built. DevOpenHelper handles a version change by dropping
 * and recreating every table, so all stored rows are lost. newDevSession chains these steps: open
 * a writable database, build the master, then return a session.
 */
package com.valletix.jalrorix.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 28): knows all DAOs.
*/
public class DaoMaster2 extends AbstractDaoMaster {
    /**
     * Raising this value makes an existing database run onUpgrade on its next open; with
     * DevOpenHelper, that wipes both tables.
     */
    public static final int SCHEMA_VERSION = 28;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CacheEntityDao.createTable(db, ifNotExists);
        PushTagDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CacheEntityDao.dropTable(db, ifExists);
        PushTagDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade to subclasses and only supplies table creation for a new database.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Uses a plain CREATE TABLE because onCreate runs only on a database that has no
            // schema yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS so an older database that lacks either table still upgrades
            // without error.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each call builds a fresh helper and master, and the returned session uses session-scoped
     * identity caching.
     */
    public static DaoSession2 newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster2 daoMaster = new DaoMaster2(db);
        return daoMaster.newSession();
    }

    public DaoMaster2(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster2(Database db) {
        super(db, SCHEMA_VERSION);
        // A DAO left out here has no config in the map, so DaoSession2's lookup would return null
        // and cloning it would throw.
        registerDaoClass(CacheEntityDao.class);
        registerDaoClass(PushTagDao.class);
    }
    
    @Override
    public DaoSession2 newSession() {
        // Session scope means loading the same key twice in one session returns the same object.
        return new DaoSession2(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession2 newSession(IdentityScopeType type) {
        return new DaoSession2(db, type, daoConfigMap);
    }
    
}
