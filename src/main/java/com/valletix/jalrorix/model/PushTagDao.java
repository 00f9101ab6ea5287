/*
 * Maps PushTag entities to the PUSH_TAG table through greenDAO, keyed by the tag_key text column.
 * Four columns keep one fixed order everywhere: Property ordinals 0 to 3, the CREATE TABLE column
 * list, bind indexes 1 to 4, and cursor reads at offset plus 0 to 3. Changing one place means
 * changing all of them. relate_user is stored as an INTEGER holding 0 or 1. The key is natural
 * text rather than the SQLite rowid.
 */
package com.valletix.jalrorix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PUSH_TAG".
*/
public class PushTagDao extends AbstractDao<PushTag, String> {

    public static final String TABLENAME = "PUSH_TAG";

    /**
     * Properties of entity PushTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal matches the cursor column position and is one less than the bind index; true
         * marks the primary key.
         */
        public final static Property Tag_key = new Property(0, String.class, "tag_key", true, "TAG_KEY");
        public final static Property Tag_value = new Property(1, String.class, "tag_value", false, "TAG_VALUE");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Relate_user = new Property(3, boolean.class, "relate_user", false, "RELATE_USER");
    }


    public PushTagDao(DaoConfig config) {
        super(config);
    }
    
    public PushTagDao(DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TAG_KEY is NOT NULL, so an insert with a null tag_key fails, and RELATE_USER always
        // receives 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_TAG\" (" + //
                "\"TAG_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: tag_key
                "\"TAG_VALUE\" TEXT," + // 1: tag_value
                "\"USER_ID\" TEXT," + // 2: userId
                "\"RELATE_USER\" INTEGER NOT NULL );"); // 3: relate_user
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_TAG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PushTag entity) {
        // Clearing first makes null fields bind as SQL NULL instead of keeping the previous
        // entity's value in a reused statement.
        stmt.clearBindings();
 
        String tag_key = entity.getTag_key();
        if (tag_key != null) {
            stmt.bindString(1, tag_key);
        }
 
        String tag_value = entity.getTag_value();
        if (tag_value != null) {
            stmt.bindString(2, tag_value);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        // Example: true binds 1, false binds 0.
        stmt.bindLong(4, entity.getRelate_user() ? 1L: 0L);
    }

    /**
     * Same binding as the DatabaseStatement overload, but for the Android statement type; the two
     * must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PushTag entity) {
        stmt.clearBindings();
 
        String tag_key = entity.getTag_key();
        if (tag_key != null) {
            stmt.bindString(1, tag_key);
        }
 
        String tag_value = entity.getTag_value();
        if (tag_value != null) {
            stmt.bindString(2, tag_value);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        stmt.bindLong(4, entity.getRelate_user() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column offset plus 0; SQL NULL becomes null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public PushTag readEntity(Cursor cursor, int offset) {
        // Example: a row ("a", NULL, "u", 1) becomes PushTag("a", null, "u", true).
        PushTag entity = new PushTag( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // tag_key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tag_value
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.getShort(offset + 3) != 0 // relate_user
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PushTag entity, int offset) {
        entity.setTag_key(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTag_value(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRelate_user(cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(PushTag entity, long rowId) {
        // rowId is ignored because the key is the text column, which is already set before insert.
        return entity.getTag_key();
    }
    
    @Override
    public String getKey(PushTag entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getTag_key();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PushTag entity) {
        // An entity counts as keyed only when tag_key is non-null.
        return entity.getTag_key() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls on stored rows.
        return true;
    }
    
}
