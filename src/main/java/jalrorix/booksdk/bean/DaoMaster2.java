/*
 * Registers the BookAlertInfo and BookListItem DAOs for schema version 201 and opens sessions over
 * them. The static methods create or drop both tables, OpenHelper creates them on a new database,
 * and DevOpenHelper handles any upgrade by dropping and recreating everything, which discards
 * stored rows. newDevSession chains helper, master and session into a single call.
 */
package jalrorix.booksdk.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 201): knows all DAOs.
*/
public class DaoMaster2 extends AbstractDaoMaster {
    /**
     * Passed to the open helper; opening an existing database with a different stored version
     * makes the helper run onUpgrade, which in DevOpenHelper wipes both tables.
     */
    public static final int SCHEMA_VERSION = 201;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Tables are created as BookAlertInfo then BookListItem, and dropAllTables removes them in
        // the same order.
        BookAlertInfoDao.createTable(db, ifNotExists);
        BookListItemDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BookAlertInfoDao.dropTable(db, ifExists);
        BookListItemDao.dropTable(db, ifExists);
    }
    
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
            // Passes false, so there is no IF NOT EXISTS: the helper runs onCreate only when the
            // database is being created.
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
            // Drops with IF EXISTS so a missing table does not abort the upgrade, then rebuilds
            // through onCreate; every existing row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster2(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's StandardDatabase and delegates to the other
        // constructor.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster2(Database db) {
        super(db, SCHEMA_VERSION);
        // Each DAO must be registered here so daoConfigMap holds its config; sessions build their
        // DAOs from that map.
        registerDaoClass(BookAlertInfoDao.class);
        registerDaoClass(BookListItemDao.class);
    }
    
    @Override
    public BookDaoSession newSession() {
        // Default sessions use IdentityScopeType.Session, so loading the same key twice within one
        // session yields the same entity object.
        return new BookDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public BookDaoSession newSession(IdentityScopeType type) {
        return new BookDaoSession(db, type, daoConfigMap);
    }
    
    public static BookDaoSession newDevSession(Context context,String name) {
        // Opens a writable database through DevOpenHelper, so a schema version change wipes its
        // data; each call builds a new helper, master and session.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster2 daoMaster = new DaoMaster2(db);
        return daoMaster.newSession();
    }

}
