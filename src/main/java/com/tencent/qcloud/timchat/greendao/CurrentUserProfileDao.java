/*
 * Stores and reads CurrentUserProfile objects in one SQLite table keyed by the identifier string,
 * on top of greenDAO's AbstractDao. The static createTable and dropTable are called by DaoMaster
 * before any DAO instance exists. The bindValues pair writes an entity's four fields into
 * statement slots 1 to 4, and readKey and readEntity read them back from cursor columns starting
 * at a given offset. The key is a string column and not the SQLite row id, so after an insert the
 * key is taken from the entity itself.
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
 * DAO for table "CURRENT_USER_PROFILE".
 */
public class CurrentUserProfileDao extends AbstractDao<CurrentUserProfile, String> {

    public static final String TABLENAME = "CURRENT_USER_PROFILE";

    /**
     * Properties of entity CurrentUserProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 match the column order in createTable and the offsets readEntity uses;
         * reordering one without the others would read fields from the wrong columns.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property Usersign = new Property(1, String.class, "usersign", false, "USERSIGN");
        public final static Property Expire = new Property(2, String.class, "expire", false, "EXPIRE");
        public final static Property Error_code = new Property(3, int.class, "error_code", false, "ERROR_CODE");
    }

    public CurrentUserProfileDao(DaoConfig config) {
        super(config);
    }

    public CurrentUserProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing;
        // DaoMaster.OpenHelper.onCreate passes false, so there the table must not exist yet.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CURRENT_USER_PROFILE\" (" + //
                "\"IDENTIFIER\" TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "\"USERSIGN\" TEXT ," + // 1: usersign
                "\"EXPIRE\" TEXT ," + // 2: expire
                "\"ERROR_CODE\" INTEGER NOT NULL);"); // 3: error_code
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CURRENT_USER_PROFILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CurrentUserProfile entity) {
        // A statement is reused across entities, and null strings are skipped rather than bound,
        // so clearing first is what leaves those slots NULL; without it a previous entity's value
        // would be written again.
        stmt.clearBindings();

        String identifier = entity.getIdentifier();
        // A null identifier leaves slot 1 NULL, which the NOT NULL primary key rejects when the
        // row is written.
        if (identifier != null) {
            stmt.bindString(1, identifier);
        }

        String usersign = entity.getUsersign();
        if (usersign != null) {
            stmt.bindString(2, usersign);
        }

        String expire = entity.getExpire();
        if (expire != null) {
            stmt.bindString(3, expire);
        }
        // error_code is a primitive, so it is bound unconditionally; an entity built with the
        // no-argument constructor stores 0.
        stmt.bindLong(4, entity.getError_code());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CurrentUserProfile entity) {
        stmt.clearBindings();

        String identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindString(1, identifier);
        }

        String usersign = entity.getUsersign();
        if (usersign != null) {
            stmt.bindString(2, usersign);
        }

        String expire = entity.getExpire();
        if (expire != null) {
            stmt.bindString(3, expire);
        }
        stmt.bindLong(4, entity.getError_code());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CurrentUserProfile readEntity(Cursor cursor, int offset) {
        CurrentUserProfile entity = new CurrentUserProfile( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // identifier
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // usersign
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // expire
                cursor.getInt(offset + 3) // error_code
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CurrentUserProfile entity, int offset) {
        // Overwrites every field of the given object, the key included, so an object already held
        // is reloaded in place instead of a new one being built.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUsersign(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExpire(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setError_code(cursor.getInt(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(CurrentUserProfile entity, long rowId) {
        // rowId is ignored because the string identifier already is the key, so an insert leaves
        // it unchanged.
        return entity.getIdentifier();
    }

    @Override
    public String getKey(CurrentUserProfile entity) {
        if (entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CurrentUserProfile entity) {
        // An entity without an identifier counts as having no key; unlike getKey this reads entity
        // directly, so it must not be null.
        return entity.getIdentifier() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
