/*
 * Maps CacheItem objects to rows of the CACHE_ENTITY SQLite table for greenDAO. Four places follow
 * one fixed column order: the Properties ordinals, the columns in createTable, the 1-based bind
 * indexes in both bindValues overloads and the cursor offsets in both readEntity methods. A new
 * column has to be added at the same position in each of them. The Long id is the key: a row
 * inserted with a null id gets a row id from SQLite, which updateKeyAfterInsert writes back into
 * the entity.
 */
package com.valletix.jalrorix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/* **
 * DAO for table "CACHE_ENTITY".
 */
public class CacheEntityDao extends AbstractDao<CacheItem, Long> {

    /**
     * Must match the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "CACHE_ENTITY";

    /* **
     * Properties of entity CacheItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary-key property. Each ordinal equals the column's position
         * in createTable, the cursor offset used in readEntity and the bind index minus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        /**
         * Primitive int, so the column is NOT NULL and bindValues always binds it, with no null
         * check.
         */
        public final static Property State = new Property(2, int.class, "state", false, "STATE");
        public final static Property MediaType = new Property(3, String.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property Playurl = new Property(4, String.class, "playurl", false, "PLAYURL");
        public final static Property Thumburl = new Property(5, String.class, "thumburl", false, "THUMBURL");
        public final static Property Size = new Property(6, String.class, "size", false, "SIZE");
        public final static Property Duration = new Property(7, String.class, "duration", false, "DURATION");
        /**
         * The column is declared UNIQUE, so a plain insert of a second row with the same itemid
         * violates the constraint.
         */
        public final static Property Itemid = new Property(8, String.class, "itemid", false, "ITEMID");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
        public final static Property Subtitle = new Property(10, String.class, "subtitle", false, "SUBTITLE");
        public final static Property Parentid = new Property(11, String.class, "parentid", false, "PARENTID");
        public final static Property Parenttitle = new Property(12, String.class, "parenttitle", false, "PARENTTITLE");
        public final static Property Parentthumb = new Property(13, String.class, "parentthumb", false, "PARENTTHUMB");
        public final static Property Token = new Property(14, String.class, "token", false, "TOKEN");
        public final static Property Buyurl = new Property(15, String.class, "buyurl", false, "BUYURL");
        /**
         * Progress and Speed are primitives like State, so both columns are NOT NULL and are
         * always bound.
         */
        public final static Property Progress = new Property(16, int.class, "progress", false, "PROGRESS");
        public final static Property Speed = new Property(17, float.class, "speed", false, "SPEED");
        public final static Property FilePath = new Property(18, String.class, "filePath", false, "FILE_PATH");
        public final static Property Changetime = new Property(19, String.class, "changetime", false, "CHANGETIME");
    }


    /**
     * Constructor without a session, for use outside a DaoSession2.
     */
    public CacheEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Constructor used when the DAO belongs to a DaoSession2.
     */
    public CacheEntityDao(DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is an INTEGER PRIMARY KEY, which SQLite treats as the row id, so inserting a null
        // id makes SQLite assign one.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"STATE\" INTEGER NOT NULL ," + // 2: state
                "\"MEDIA_TYPE\" TEXT," + // 3: mediaType
                "\"PLAYURL\" TEXT," + // 4: playurl
                "\"THUMBURL\" TEXT," + // 5: thumburl
                "\"SIZE\" TEXT," + // 6: size
                "\"DURATION\" TEXT," + // 7: duration
                "\"ITEMID\" TEXT UNIQUE ," + // 8: itemid
                "\"TITLE\" TEXT," + // 9: title
                "\"SUBTITLE\" TEXT," + // 10: subtitle
                "\"PARENTID\" TEXT," + // 11: parentid
                "\"PARENTTITLE\" TEXT," + // 12: parenttitle
                "\"PARENTTHUMB\" TEXT," + // 13: parentthumb
                "\"TOKEN\" TEXT," + // 14: token
                "\"BUYURL\" TEXT," + // 15: buyurl
                "\"PROGRESS\" INTEGER NOT NULL ," + // 16: progress
                "\"SPEED\" REAL NOT NULL ," + // 17: speed
                "\"FILE_PATH\" TEXT," + // 18: filePath
                "\"CHANGETIME\" TEXT);"); // 19: changetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes the statement fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CacheItem entity) {
        // Clearing is needed because the statement is reused across entities and null fields are
        // skipped rather than bound. Without it, a null field would keep the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one more than the property ordinal: id (ordinal 0) is
            // index 1 and userId (ordinal 1) is index 2.
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        // State is an int and cannot be null, so it is bound every time.
        stmt.bindLong(3, entity.getState());
 
        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(4, mediaType);
        }
 
        String playurl = entity.getPlayurl();
        if (playurl != null) {
            stmt.bindString(5, playurl);
        }
 
        String thumburl = entity.getThumburl();
        if (thumburl != null) {
            stmt.bindString(6, thumburl);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(7, size);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(8, duration);
        }
 
        // Itemid goes to the UNIQUE column at index 9.
        String itemid = entity.getItemid();
        if (itemid != null) {
            stmt.bindString(9, itemid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(11, subtitle);
        }
 
        String parentid = entity.getParentid();
        if (parentid != null) {
            stmt.bindString(12, parentid);
        }
 
        String parenttitle = entity.getParenttitle();
        if (parenttitle != null) {
            stmt.bindString(13, parenttitle);
        }
 
        String parentthumb = entity.getParentthumb();
        if (parentthumb != null) {
            stmt.bindString(14, parentthumb);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(15, token);
        }
 
        String buyurl = entity.getBuyurl();
        if (buyurl != null) {
            stmt.bindString(16, buyurl);
        }
        // Progress and speed are always bound, with the float speed widened to a double for the
        // REAL column.
        stmt.bindLong(17, entity.getProgress());
        stmt.bindDouble(18, entity.getSpeed());
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(19, filePath);
        }
 
        String changetime = entity.getChangetime();
        if (changetime != null) {
            stmt.bindString(20, changetime);
        }
    }

    /**
     * Same bindings for the platform SQLiteStatement; both overloads must be changed together, or
     * the two statement paths write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CacheItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getState());
 
        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(4, mediaType);
        }
 
        String playurl = entity.getPlayurl();
        if (playurl != null) {
            stmt.bindString(5, playurl);
        }
 
        String thumburl = entity.getThumburl();
        if (thumburl != null) {
            stmt.bindString(6, thumburl);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(7, size);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(8, duration);
        }
 
        String itemid = entity.getItemid();
        if (itemid != null) {
            stmt.bindString(9, itemid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(11, subtitle);
        }
 
        String parentid = entity.getParentid();
        if (parentid != null) {
            stmt.bindString(12, parentid);
        }
 
        String parenttitle = entity.getParenttitle();
        if (parenttitle != null) {
            stmt.bindString(13, parenttitle);
        }
 
        String parentthumb = entity.getParentthumb();
        if (parentthumb != null) {
            stmt.bindString(14, parentthumb);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(15, token);
        }
 
        String buyurl = entity.getBuyurl();
        if (buyurl != null) {
            stmt.bindString(16, buyurl);
        }
        stmt.bindLong(17, entity.getProgress());
        stmt.bindDouble(18, entity.getSpeed());
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(19, filePath);
        }
 
        String changetime = entity.getChangetime();
        if (changetime != null) {
            stmt.bindString(20, changetime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id at the given offset and returns null for a NULL column, so an unsaved row
        // gives no key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CacheItem readEntity(Cursor cursor, int offset) {
        // Offset is added to each index because the row's columns may start later in the cursor.
        // Arguments run through the column ordinals 0 to 19, and the NOT NULL columns state,
        // progress and speed are read directly, without a null check.
        CacheItem entity = new CacheItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.getInt(offset + 2), // state
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mediaType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // playurl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thumburl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // size
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // duration
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // itemid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // title
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // subtitle
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // parentid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // parenttitle
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // parentthumb
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // token
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // buyurl
            cursor.getInt(offset + 16), // progress
            cursor.getFloat(offset + 17), // speed
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // filePath
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // changetime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CacheItem entity, int offset) {
        // Refills an existing entity in place with the same ordinal-to-field mapping as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setState(cursor.getInt(offset + 2));
        entity.setMediaType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlayurl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThumburl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSize(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setItemid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSubtitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setParentid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setParenttitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setParentthumb(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setToken(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBuyurl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setProgress(cursor.getInt(offset + 16));
        entity.setSpeed(cursor.getFloat(offset + 17));
        entity.setFilePath(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setChangetime(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CacheItem entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so later hasKey calls return
        // true and updates address the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CacheItem entity) {
        // Null-safe: a null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CacheItem entity) {
        // Dereferences entity directly, unlike getKey, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows by their key.
        return true;
    }
    
}
