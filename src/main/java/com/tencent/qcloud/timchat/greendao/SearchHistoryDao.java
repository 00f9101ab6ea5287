/*
 * Stores and reads SearchHistory objects in one SQLite table keyed by the identifier string, on
 * top of greenDAO's AbstractDao. DaoMaster calls the static createTable and dropTable; the
 * bindValues pair writes the four fields into statement slots 1 to 4, and readKey and readEntity
 * read them back from cursor columns starting at a given offset. The key is a string column, so
 * one row exists per identifier, and a plain insert of an identifier already stored breaks the
 * primary key.
 */
package com.tencent.qcloud.timchat.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_HISTORY".
 */
public class SearchHistoryDao extends AbstractDao<SearchHistory, String> {

    public static final String TABLENAME = "SEARCH_HISTORY";

    /**
     * Properties of entity SearchHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 match the column order in createTable and the cursor offsets readEntity
         * uses; all three must change together.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property ImUserId = new Property(1, String.class, "imUserId", false, "IM_USER_ID");
        public final static Property TimeStamp = new Property(2, long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
    }

    public SearchHistoryDao(DaoConfig config) {
        super(config);
    }

    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // DaoMaster.OpenHelper.onCreate passes false, so there the table must not exist yet.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_HISTORY\" (" + //
                "\"IDENTIFIER\" TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "\"IM_USER_ID\" TEXT ," + // 1: imUserId
                "\"TIME_STAMP\" INTEGER NOT NULL ," + // 2: timeStamp
                "\"TYPE\" INTEGER NOT NULL);"); // 3: type
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchHistory entity) {
        // Null strings are skipped below rather than bound, so clearing first is what leaves their
        // slots NULL on a reused statement; without it a previous entity's value would be written
        // again.
        stmt.clearBindings();

        String identifier = entity.getIdentifier();
        // A null identifier leaves slot 1 NULL, which the NOT NULL primary key rejects when the
        // row is written.
        if (identifier != null) {
            stmt.bindString(1, identifier);
        }

        String imUserId = entity.getImUserId();
        if (imUserId != null) {
            stmt.bindString(2, imUserId);
        }
        // timeStamp and type are primitives and are bound unconditionally; an entity built with
        // the no-argument constructor stores 0 for both.
        stmt.bindLong(3, entity.getTimeStamp());
        stmt.bindLong(4, entity.getType());
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        stmt.clearBindings();

        String identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindString(1, identifier);
        }

        String imUserId = entity.getImUserId();
        if (imUserId != null) {
            stmt.bindString(2, imUserId);
        }
        stmt.bindLong(3, entity.getTimeStamp());
        stmt.bindLong(4, entity.getType());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        // Both string columns may be NULL and come back as null; the two numeric columns are NOT
        // NULL, so they are read without a null check.
        SearchHistory entity = new SearchHistory( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // identifier
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imUserId
                cursor.getLong(offset + 2), // timeStamp
                cursor.getInt(offset + 3) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        // Overwrites every field of the given object, the key included, so an object already held
        // is reloaded in place.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setImUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimeStamp(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(SearchHistory entity, long rowId) {
        // rowId is ignored because the string identifier already is the key.
        return entity.getIdentifier();
    }

    @Override
    public String getKey(SearchHistory entity) {
        if (entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchHistory entity) {
        // An entity without an identifier counts as having no key; this reads entity directly, so
        // it must not be null.
        return entity.getIdentifier() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
