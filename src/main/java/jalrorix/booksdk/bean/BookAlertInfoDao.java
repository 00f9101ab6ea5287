/*
 * Maps BookAlertInfo entities to and from the BOOK_ALERT_INFO SQLite table for greenDAO, keyed by
 * the string bookid. Properties gives the column positions and names used by queries, and
 * createTable and dropTable manage the schema. The two bindValues methods write an entity into
 * insert or update statements, and the readEntity methods rebuild one from a cursor row. The
 * icon_desc list and the wxshare object are stored as text through converters held in instance
 * fields, so the write and read paths use the same converter pair and values round-trip.
 */
package jalrorix.booksdk.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_ALERT_INFO".
*/
public class BookAlertInfoDao extends AbstractDao<BookAlertInfo, String> {

    /**
     * Must match the quoted table name hardcoded in the createTable and dropTable SQL, which do
     * not use this constant.
     */
    public static final String TABLENAME = "BOOK_ALERT_INFO";

    /**
     * Properties of entity BookAlertInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is its column position and the cursor offset read in readEntity.
         * Binding indexes in bindValues are one higher because SQL parameters start at 1, so
         * bookid binds at 1 and wxshare at 11. The true flag marks Bookid as the primary key.
         */
        public final static Property Bookid = new Property(0, String.class, "bookid", true, "BOOKID");
        /**
         * Primitive boolean stored as INTEGER 1 or 0, which is why its column is NOT NULL.
         */
        public final static Property Isfree = new Property(1, boolean.class, "isfree", false, "ISFREE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Share_content = new Property(3, String.class, "share_content", false, "SHARE_CONTENT");
        public final static Property Share_url = new Property(4, String.class, "share_url", false, "SHARE_URL");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Order_title = new Property(6, String.class, "order_title", false, "ORDER_TITLE");
        public final static Property Order_num = new Property(7, String.class, "order_num", false, "ORDER_NUM");
        public final static Property Okbt = new Property(8, String.class, "okbt", false, "OKBT");
        /**
         * Declared as String because the column holds converted text; the entity field itself is a
         * List<String> handled by iconDescConverter.
         */
        public final static Property Icon_desc = new Property(9, String.class, "icon_desc", false, "ICON_DESC");
        /**
         * Also a text column; the entity holds a BookAlertInfo.WxShare that wxshareConverter turns
         * into and back from this text.
         */
        public final static Property Wxshare = new Property(10, String.class, "wxshare", false, "WXSHARE");
    }

    /**
     * The converters are instance fields shared by both bindValues variants and both readEntity
     * variants, so a list or WxShare written here reads back through the matching
     * convertToEntityProperty.
     */
    private final BookAlertInfo.StringListConverter iconDescConverter = new BookAlertInfo.StringListConverter();
    private final BookAlertInfo.WxShareConverter wxshareConverter = new BookAlertInfo.WxShareConverter();

    public BookAlertInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning BookDaoSession up to greenDAO's base class along with the config.
     */
    public BookAlertInfoDao(DaoConfig config, BookDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals, the binding indexes and the cursor
        // offsets; adding a column means changing all four together.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_ALERT_INFO\" (" + //
                "\"BOOKID\" TEXT PRIMARY KEY NOT NULL ," + // 0: bookid
                "\"ISFREE\" INTEGER NOT NULL ," + // 1: isfree
                "\"CONTENT\" TEXT," + // 2: content
                "\"SHARE_CONTENT\" TEXT," + // 3: share_content
                "\"SHARE_URL\" TEXT," + // 4: share_url
                "\"TITLE\" TEXT," + // 5: title
                "\"ORDER_TITLE\" TEXT," + // 6: order_title
                "\"ORDER_NUM\" TEXT," + // 7: order_num
                "\"OKBT\" TEXT," + // 8: okbt
                "\"ICON_DESC\" TEXT," + // 9: icon_desc
                "\"WXSHARE\" TEXT);"); // 10: wxshare
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error; with false, SQLite reports
        // one.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_ALERT_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BookAlertInfo entity) {
        // Null fields are skipped rather than bound, so clearing first keeps a reused statement
        // from carrying the previous entity's value; a cleared parameter is written as SQL NULL.
        stmt.clearBindings();
 
        String bookid = entity.getBookid();
        if (bookid != null) {
            stmt.bindString(1, bookid);
        }
        // No null check is needed for the primitive: true binds 1, false binds 0.
        stmt.bindLong(2, entity.getIsfree() ? 1L: 0L);
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String share_content = entity.getShare_content();
        if (share_content != null) {
            stmt.bindString(4, share_content);
        }
 
        String share_url = entity.getShare_url();
        if (share_url != null) {
            stmt.bindString(5, share_url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String order_title = entity.getOrder_title();
        if (order_title != null) {
            stmt.bindString(7, order_title);
        }
 
        String order_num = entity.getOrder_num();
        if (order_num != null) {
            stmt.bindString(8, order_num);
        }
 
        String okbt = entity.getOkbt();
        if (okbt != null) {
            stmt.bindString(9, okbt);
        }
 
        // A non-null list is serialized by the converter into one text value; a null list leaves
        // parameter 10 as NULL.
        List<String> icon_desc = entity.getIcon_desc();
        if (icon_desc != null) {
            stmt.bindString(10, iconDescConverter.convertToDatabaseValue(icon_desc));
        }
 
        // Same pattern for WxShare: only a non-null object is converted and bound at parameter 11.
        BookAlertInfo.WxShare wxshare = entity.getWxshare();
        if (wxshare != null) {
            stmt.bindString(11, wxshareConverter.convertToDatabaseValue(wxshare));
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BookAlertInfo entity) {
        // Same binding as the DatabaseStatement variant but for a plain Android SQLiteStatement;
        // the two must change together when a column is added or moved.
        stmt.clearBindings();
 
        String bookid = entity.getBookid();
        if (bookid != null) {
            stmt.bindString(1, bookid);
        }
        stmt.bindLong(2, entity.getIsfree() ? 1L: 0L);
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String share_content = entity.getShare_content();
        if (share_content != null) {
            stmt.bindString(4, share_content);
        }
 
        String share_url = entity.getShare_url();
        if (share_url != null) {
            stmt.bindString(5, share_url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String order_title = entity.getOrder_title();
        if (order_title != null) {
            stmt.bindString(7, order_title);
        }
 
        String order_num = entity.getOrder_num();
        if (order_num != null) {
            stmt.bindString(8, order_num);
        }
 
        String okbt = entity.getOkbt();
        if (okbt != null) {
            stmt.bindString(9, okbt);
        }
 
        List<String> icon_desc = entity.getIcon_desc();
        if (icon_desc != null) {
            stmt.bindString(10, iconDescConverter.convertToDatabaseValue(icon_desc));
        }
 
        BookAlertInfo.WxShare wxshare = entity.getWxshare();
        if (wxshare != null) {
            stmt.bindString(11, wxshareConverter.convertToDatabaseValue(wxshare));
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0; a NULL column reads back as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookAlertInfo readEntity(Cursor cursor, int offset) {
        // offset lets the entity start part way through a row; each argument reads position offset
        // + ordinal, in the constructor's parameter order.
        BookAlertInfo entity = new BookAlertInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bookid
            cursor.getShort(offset + 1) != 0, // isfree
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // share_content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // share_url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // order_title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // order_num
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // okbt
            cursor.isNull(offset + 9) ? null : iconDescConverter.convertToEntityProperty(cursor.getString(offset + 9)), // icon_desc
            cursor.isNull(offset + 10) ? null : wxshareConverter.convertToEntityProperty(cursor.getString(offset + 10)) // wxshare
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookAlertInfo entity, int offset) {
        // Refills an existing entity in place, using the same offsets and null handling as the
        // constructing variant.
        entity.setBookid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Reads ISFREE as a short: any non-zero stored value becomes true and 0 becomes false.
        entity.setIsfree(cursor.getShort(offset + 1) != 0);
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShare_content(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShare_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrder_title(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOrder_num(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOkbt(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // A converter runs only on non-NULL text, so a NULL column gives a null list or WxShare
        // without calling it.
        entity.setIcon_desc(cursor.isNull(offset + 9) ? null : iconDescConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setWxshare(cursor.isNull(offset + 10) ? null : wxshareConverter.convertToEntityProperty(cursor.getString(offset + 10)));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(BookAlertInfo entity, long rowId) {
        // The key is the natural bookid, so the SQLite rowId from the insert is ignored and the
        // entity is left unchanged.
        return entity.getBookid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BookAlertInfo entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getBookid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(BookAlertInfo entity) {
        // Unlike getKey, this reads from entity without a null check, so entity must be non-null;
        // an entity whose bookid is null counts as having no key.
        return entity.getBookid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO issue UPDATE statements for this entity.
        return true;
    }

}
