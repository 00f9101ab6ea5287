/*
 * Maps JalrorixUserProfile entities to a four-column SQLite table through greenDAO, keyed by the
 * text identifier rather than a row id. The column order in Properties (0 to 3) also drives
 * statement binding (positions 1 to 4) and cursor reads (offset+0 to offset+3), so all three must
 * change together. createTable builds the table plus a unique index on IDENTIFIER, and dropTable
 * removes the table. Null fields are left unbound and read back as null, and the key always comes
 * from the entity's identifier, never from SQLite's rowid.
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
 * DAO for table "JALRORIX_USER_PROFILE".
 */
public class JalrorixUserProfileDao extends AbstractDao<JalrorixUserProfile, String> {

    public static final String TABLENAME = "JALRORIX_USER_PROFILE";

    /**
     * Properties of entity JalrorixUserProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark identifier as the primary key; each ordinal equals its
         * bind position minus one and its cursor offset.
         */
        public final static Property Identifier = new Property(0, String.class, "identifier", true, "IDENTIFIER");
        public final static Property NickName = new Property(1, String.class, "nickName", false, "NICK_NAME");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
        public final static Property Head_image = new Property(3, String.class, "head_image", false, "HEAD_IMAGE");
    }

    public JalrorixUserProfileDao(DaoConfig config) {
        super(config);
    }

    public JalrorixUserProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);

    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements get IF NOT EXISTS, so
        // running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"JALRORIX_USER_PROFILE\" (" + //
                "\"IDENTIFIER\" TEXT PRIMARY KEY NOT NULL ," + // 0: identifier
                "\"NICK_NAME\" TEXT," + // 1: nickName
                "\"REMARK\" TEXT," + // 2: remark
                "\"HEAD_IMAGE\" TEXT);"); // 3: head_image
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_JALRORIX_USER_PROFILE_IDENTIFIER" +
                " ON JALRORIX_USER_PROFILE" +
                " (\"IDENTIFIER\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JALRORIX_USER_PROFILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JalrorixUserProfile entity) {
        // The statement is reused, and a null field skips its bind; clearing first makes such a
        // column NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        String identifier = entity.getIdentifier();
        // A null identifier stays unbound, so IDENTIFIER receives NULL and the NOT NULL constraint
        // rejects the row.
        if (identifier != null) {
            stmt.bindString(1, identifier);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(2, nickName);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }

        String head_image = entity.getHead_image();
        if (head_image != null) {
            stmt.bindString(4, head_image);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the raw Android statement; any column
     * change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, JalrorixUserProfile entity) {
        stmt.clearBindings();

        String identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindString(1, identifier);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(2, nickName);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }

        String head_image = entity.getHead_image();
        if (head_image != null) {
            stmt.bindString(4, head_image);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor index of the entity's first column, so the key sits at offset+0; a
        // NULL column yields null, not an empty string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public JalrorixUserProfile readEntity(Cursor cursor, int offset) {
        // Reads the four columns in constructor order; for example, with offset 2 it reads cursor
        // columns 2, 3, 4 and 5.
        JalrorixUserProfile entity = new JalrorixUserProfile( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // identifier
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // remark
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // head_image
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, JalrorixUserProfile entity, int offset) {
        // Overwrites every field of the existing entity, setting a field to null wherever its
        // column is NULL.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNickName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHead_image(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(JalrorixUserProfile entity, long rowId) {
        // rowId is ignored because the key is the text identifier the caller set before the
        // insert.
        return entity.getIdentifier();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(JalrorixUserProfile entity) {
        // Returns null for a null entity instead of dereferencing it.
        if (entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(JalrorixUserProfile entity) {
        // Any non-null identifier counts as a key, including an empty string.
        return entity.getIdentifier() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update stored rows of existing entities.
        return true;
    }

}
