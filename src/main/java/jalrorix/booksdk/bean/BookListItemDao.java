/*
 * Maps BookItem objects to rows of the BOOK_LIST_ITEM SQLite table and back for greenDAO. Column
 * positions are shared by places that must stay in step: the Property ordinals, the column order
 * in createTable, the 1-based bind indexes in both bindValues overloads (ordinal plus one) and the
 * cursor offsets in both readEntity overloads (offset plus ordinal). greenDAO calls bindValues
 * before it runs its insert or update statements, then updateKeyAfterInsert with the new row id;
 * reads go through readKey and readEntity. Nullable object fields become nullable columns,
 * primitive fields become NOT NULL columns, and booleans are stored as 0 or 1.
 */
package jalrorix.booksdk.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_LIST_ITEM" of entity BookItem. The key is the row id; BOOKID is unique, so an
 * insertOrReplace of a book that arrives without an id replaces its stored row.
 */
public class BookListItemDao extends AbstractDao<BookItem, Long> {

    /**
     * The same name is written literally inside the SQL of createTable and dropTable, so a rename
     * has to change all three places.
     */
    public static final String TABLENAME = "BOOK_LIST_ITEM";

    /**
     * Properties of entity BookItem; each ordinal is the column position in createTable.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true primary-key flag make id the key greenDAO works with; its column
         * is named _id, the name Android's CursorAdapter requires.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * BOOKID is the only column with a UNIQUE constraint; SQLite does not treat NULLs as equal
         * under UNIQUE, so several rows with a null bookid can coexist.
         */
        public final static Property Bookid = new Property(1, String.class, "bookid", false, "BOOKID");
        public final static Property Vdir = new Property(2, String.class, "vdir", false, "VDIR");
        /**
         * Primitive int fields such as readcount map to INTEGER NOT NULL and are always bound, so
         * whatever the int holds is written, never NULL.
         */
        public final static Property Readcount = new Property(3, int.class, "readcount", false, "READCOUNT");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Itemname = new Property(5, String.class, "itemname", false, "ITEMNAME");
        public final static Property Subtitle = new Property(6, String.class, "subtitle", false, "SUBTITLE");
        public final static Property Grade = new Property(7, String.class, "grade", false, "GRADE");
        public final static Property Icon = new Property(8, String.class, "icon", false, "ICON");
        public final static Property Downloadurl = new Property(9, String.class, "downloadurl", false, "DOWNLOADURL");
        public final static Property Backup = new Property(10, String.class, "backup", false, "BACKUP");
        public final static Property Catalogueurl = new Property(11, String.class, "catalogueurl", false, "CATALOGUEURL");
        public final static Property Modifytime = new Property(12, String.class, "modifytime", false, "MODIFYTIME");
        public final static Property Bookname = new Property(13, String.class, "bookname", false, "BOOKNAME");
        /**
         * Boolean properties become INTEGER NOT NULL columns that hold 1 for true and 0 for false;
         * see the ternaries in bindValues and the != 0 reads in readEntity.
         */
        public final static Property Clickread = new Property(14, boolean.class, "clickread", false, "CLICKREAD");
        public final static Property Updateflag = new Property(15, boolean.class, "updateflag", false, "UPDATEFLAG");
        public final static Property Hiq = new Property(16, boolean.class, "hiq", false, "HIQ");
        public final static Property Evaluation = new Property(17, boolean.class, "evaluation", false, "EVALUATION");
        /**
         * tape_click is an int, not a boolean, so its full value is stored rather than being
         * reduced to 0 or 1.
         */
        public final static Property Tape_click = new Property(18, int.class, "tape_click", false, "TAPE_CLICK");
        public final static Property App_limit_version = new Property(19, String.class, "app_limit_version", false, "APP_LIMIT_VERSION");
        public final static Property Charge = new Property(20, boolean.class, "charge", false, "CHARGE");
        public final static Property Islogin_experience = new Property(21, boolean.class, "islogin_experience", false, "ISLOGIN_EXPERIENCE");
        public final static Property Islogin_download = new Property(22, boolean.class, "islogin_download", false, "ISLOGIN_DOWNLOAD");
        public final static Property Publish_bookid = new Property(23, String.class, "publish_bookid", false, "PUBLISH_BOOKID");
        public final static Property Sdk_id = new Property(24, String.class, "sdk_id", false, "SDK_ID");
        public final static Property Clicktype = new Property(25, String.class, "clicktype", false, "CLICKTYPE");
        public final static Property Category = new Property(26, String.class, "category", false, "CATEGORY");
        public final static Property Category_lesson = new Property(27, String.class, "category_lesson", false, "CATEGORY_LESSON");
        public final static Property Booktype = new Property(28, int.class, "booktype", false, "BOOKTYPE");
        public final static Property Download = new Property(29, int.class, "download", false, "DOWNLOAD");
        public final static Property IsOrdered = new Property(30, boolean.class, "isOrdered", false, "ISORDERED");
        public final static Property IsSuggest = new Property(31, int.class, "isSuggest", false, "ISSUGGEST");
        public final static Property Status = new Property(32, int.class, "status", false, "STATUS");
        /**
         * Rate closes the list at ordinal 33, giving 34 columns; a new property needs ordinal 34,
         * a new last column in createTable, bind index 35 in both bindValues overloads and cursor
         * offset 34 in both readEntity overloads.
         */
        public final static Property Rate = new Property(33, int.class, "rate", false, "RATE");
    }

    /**
     * Both constructors only pass the DaoConfig, which carries the table and column setup, on to
     * AbstractDao; the second one also ties the DAO to a BookDaoSession.
     */
    public BookListItemDao(DaoConfig config) {
        super(config);
    }

    public BookListItemDao(DaoConfig config, BookDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // every open leaves an existing table and its rows untouched; with false, a second call
        // fails because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id stops SQLite from reusing the id of a deleted row, so new ids only
        // grow.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_LIST_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"BOOKID\" TEXT UNIQUE," + // 1: bookid
                "\"VDIR\" TEXT," + // 2: vdir
                "\"READCOUNT\" INTEGER NOT NULL," + // 3: readcount
                "\"PATH\" TEXT," + // 4: path
                "\"ITEMNAME\" TEXT," + // 5: itemname
                "\"SUBTITLE\" TEXT," + // 6: subtitle
                "\"GRADE\" TEXT," + // 7: grade
                "\"ICON\" TEXT," + // 8: icon
                "\"DOWNLOADURL\" TEXT," + // 9: downloadurl
                "\"BACKUP\" TEXT," + // 10: backup
                "\"CATALOGUEURL\" TEXT," + // 11: catalogueurl
                "\"MODIFYTIME\" TEXT," + // 12: modifytime
                "\"BOOKNAME\" TEXT," + // 13: bookname
                "\"CLICKREAD\" INTEGER NOT NULL," + // 14: clickread
                "\"UPDATEFLAG\" INTEGER NOT NULL," + // 15: updateflag
                "\"HIQ\" INTEGER NOT NULL," + // 16: hiq
                "\"EVALUATION\" INTEGER NOT NULL," + // 17: evaluation
                "\"TAPE_CLICK\" INTEGER NOT NULL," + // 18: tape_click
                "\"APP_LIMIT_VERSION\" TEXT," + // 19: app_limit_version
                "\"CHARGE\" INTEGER NOT NULL," + // 20: charge
                "\"ISLOGIN_EXPERIENCE\" INTEGER NOT NULL," + // 21: islogin_experience
                "\"ISLOGIN_DOWNLOAD\" INTEGER NOT NULL," + // 22: islogin_download
                "\"PUBLISH_BOOKID\" TEXT," + // 23: publish_bookid
                "\"SDK_ID\" TEXT," + // 24: sdk_id
                "\"CLICKTYPE\" TEXT," + // 25: clicktype
                "\"CATEGORY\" TEXT," + // 26: category
                "\"CATEGORY_LESSON\" TEXT," + // 27: category_lesson
                "\"BOOKTYPE\" INTEGER NOT NULL," + // 28: booktype
                "\"DOWNLOAD\" INTEGER NOT NULL," + // 29: download
                "\"ISORDERED\" INTEGER NOT NULL," + // 30: isOrdered
                "\"ISSUGGEST\" INTEGER NOT NULL," + // 31: isSuggest
                "\"STATUS\" INTEGER NOT NULL," + // 32: status
                "\"RATE\" INTEGER NOT NULL);"); // 33: rate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Every stored book row goes with the table; with ifExists false, dropping a missing table
        // makes execSQL raise an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_LIST_ITEM\"");
    }

    /**
     * Fills a greenDAO statement from the entity for an insert or update; bind positions are
     * 1-based, one more than the Property ordinals.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BookItem entity) {
        // A statement is reused from one entity to the next and keeps its earlier bindings;
        // clearing first makes every null field skipped below really bind NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
        // A null id leaves _id unbound, so SQLite picks the next row id on insert; a set id is
        // written as given.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.bookid != null) {
            stmt.bindString(2, entity.bookid);
        }
        if (entity.vdir != null) {
            stmt.bindString(3, entity.vdir);
        }
        // Always bound because READCOUNT is NOT NULL.
        stmt.bindLong(4, entity.readcount);
        if (entity.path != null) {
            stmt.bindString(5, entity.path);
        }
        if (entity.itemname != null) {
            stmt.bindString(6, entity.itemname);
        }
        if (entity.subtitle != null) {
            stmt.bindString(7, entity.subtitle);
        }
        if (entity.grade != null) {
            stmt.bindString(8, entity.grade);
        }
        if (entity.icon != null) {
            stmt.bindString(9, entity.icon);
        }
        if (entity.downloadurl != null) {
            stmt.bindString(10, entity.downloadurl);
        }
        if (entity.backup != null) {
            stmt.bindString(11, entity.backup);
        }
        if (entity.catalogueurl != null) {
            stmt.bindString(12, entity.catalogueurl);
        }
        if (entity.modifytime != null) {
            stmt.bindString(13, entity.modifytime);
        }
        if (entity.bookname != null) {
            stmt.bindString(14, entity.bookname);
        }
        // Booleans are bound as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(15, entity.clickread ? 1L : 0L);
        stmt.bindLong(16, entity.updateflag ? 1L : 0L);
        stmt.bindLong(17, entity.hiq ? 1L : 0L);
        stmt.bindLong(18, entity.evaluation ? 1L : 0L);
        // Example: a BookItem with tape_click 2 binds 2 at position 19, which is ordinal 18, the
        // TAPE_CLICK column.
        stmt.bindLong(19, entity.tape_click);
        if (entity.app_limit_version != null) {
            stmt.bindString(20, entity.app_limit_version);
        }
        stmt.bindLong(21, entity.charge ? 1L : 0L);
        stmt.bindLong(22, entity.islogin_experience ? 1L : 0L);
        stmt.bindLong(23, entity.islogin_download ? 1L : 0L);
        if (entity.publish_bookid != null) {
            stmt.bindString(24, entity.publish_bookid);
        }
        if (entity.sdk_id != null) {
            stmt.bindString(25, entity.sdk_id);
        }
        if (entity.clicktype != null) {
            stmt.bindString(26, entity.clicktype);
        }
        if (entity.category != null) {
            stmt.bindString(27, entity.category);
        }
        if (entity.category_lesson != null) {
            stmt.bindString(28, entity.category_lesson);
        }
        // The last block binds the primitives booktype through rate at positions 29 to 34,
        // matching ordinals 28 to 33.
        stmt.bindLong(29, entity.booktype);
        stmt.bindLong(30, entity.download);
        stmt.bindLong(31, entity.isOrdered ? 1L : 0L);
        stmt.bindLong(32, entity.isSuggest);
        stmt.bindLong(33, entity.status);
        stmt.bindLong(34, entity.rate);
    }

    /**
     * The same binding for Android's own SQLiteStatement; a column change has to be made
     * identically in both overloads, or the two paths write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BookItem entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.bookid != null) {
            stmt.bindString(2, entity.bookid);
        }
        if (entity.vdir != null) {
            stmt.bindString(3, entity.vdir);
        }
        stmt.bindLong(4, entity.readcount);
        if (entity.path != null) {
            stmt.bindString(5, entity.path);
        }
        if (entity.itemname != null) {
            stmt.bindString(6, entity.itemname);
        }
        if (entity.subtitle != null) {
            stmt.bindString(7, entity.subtitle);
        }
        if (entity.grade != null) {
            stmt.bindString(8, entity.grade);
        }
        if (entity.icon != null) {
            stmt.bindString(9, entity.icon);
        }
        if (entity.downloadurl != null) {
            stmt.bindString(10, entity.downloadurl);
        }
        if (entity.backup != null) {
            stmt.bindString(11, entity.backup);
        }
        if (entity.catalogueurl != null) {
            stmt.bindString(12, entity.catalogueurl);
        }
        if (entity.modifytime != null) {
            stmt.bindString(13, entity.modifytime);
        }
        if (entity.bookname != null) {
            stmt.bindString(14, entity.bookname);
        }
        stmt.bindLong(15, entity.clickread ? 1L : 0L);
        stmt.bindLong(16, entity.updateflag ? 1L : 0L);
        stmt.bindLong(17, entity.hiq ? 1L : 0L);
        stmt.bindLong(18, entity.evaluation ? 1L : 0L);
        stmt.bindLong(19, entity.tape_click);
        if (entity.app_limit_version != null) {
            stmt.bindString(20, entity.app_limit_version);
        }
        stmt.bindLong(21, entity.charge ? 1L : 0L);
        stmt.bindLong(22, entity.islogin_experience ? 1L : 0L);
        stmt.bindLong(23, entity.islogin_download ? 1L : 0L);
        if (entity.publish_bookid != null) {
            stmt.bindString(24, entity.publish_bookid);
        }
        if (entity.sdk_id != null) {
            stmt.bindString(25, entity.sdk_id);
        }
        if (entity.clicktype != null) {
            stmt.bindString(26, entity.clicktype);
        }
        if (entity.category != null) {
            stmt.bindString(27, entity.category);
        }
        if (entity.category_lesson != null) {
            stmt.bindString(28, entity.category_lesson);
        }
        stmt.bindLong(29, entity.booktype);
        stmt.bindLong(30, entity.download);
        stmt.bindLong(31, entity.isOrdered ? 1L : 0L);
        stmt.bindLong(32, entity.isSuggest);
        stmt.bindLong(33, entity.status);
        stmt.bindLong(34, entity.rate);
    }

    /**
     * Reads only the key column at offset and returns null for a NULL _id; offset is where this
     * entity's columns begin in the cursor row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Example: with offset 0 this reads column 0, _id; the other columns are read at offset
        // plus their ordinal.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new BookItem from the 34 columns that start at offset, passing them in ordinal
     * order to the BookItem constructor, whose parameter order must match.
     */
    @Override
    public BookItem readEntity(Cursor cursor, int offset) {
        // Nullable text columns go through isNull so that a NULL stays null; primitive columns are
        // read directly because their columns are NOT NULL.
        return new BookItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getInt(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.getShort(offset + 14) != 0,
            cursor.getShort(offset + 15) != 0,
            cursor.getShort(offset + 16) != 0,
            cursor.getShort(offset + 17) != 0,
            cursor.getInt(offset + 18),
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19),
            cursor.getShort(offset + 20) != 0,
            cursor.getShort(offset + 21) != 0,
            cursor.getShort(offset + 22) != 0,
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24),
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25),
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26),
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27),
            cursor.getInt(offset + 28),
            cursor.getInt(offset + 29),
            cursor.getShort(offset + 30) != 0,
            cursor.getInt(offset + 31),
            cursor.getInt(offset + 32),
            cursor.getInt(offset + 33)
        );
    }

    /**
     * Fills an existing BookItem in place instead of creating one, for reloads such as refresh, so
     * callers keep holding the same object.
     */
    @Override
    public void readEntity(Cursor cursor, BookItem entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.bookid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.vdir = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.readcount = cursor.getInt(offset + 3);
        entity.path = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.itemname = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.subtitle = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.grade = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.icon = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.downloadurl = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.backup = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.catalogueurl = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.modifytime = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.bookname = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        // Example: a stored CLICKREAD of 1 reads as getShort 1, so clickread becomes true; a
        // stored 0 gives false.
        entity.clickread = cursor.getShort(offset + 14) != 0;
        entity.updateflag = cursor.getShort(offset + 15) != 0;
        entity.hiq = cursor.getShort(offset + 16) != 0;
        entity.evaluation = cursor.getShort(offset + 17) != 0;
        entity.tape_click = cursor.getInt(offset + 18);
        entity.app_limit_version = cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19);
        entity.charge = cursor.getShort(offset + 20) != 0;
        entity.islogin_experience = cursor.getShort(offset + 21) != 0;
        entity.islogin_download = cursor.getShort(offset + 22) != 0;
        entity.publish_bookid = cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23);
        entity.sdk_id = cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24);
        entity.clicktype = cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25);
        entity.category = cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26);
        entity.category_lesson = cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27);
        entity.booktype = cursor.getInt(offset + 28);
        entity.download = cursor.getInt(offset + 29);
        entity.isOrdered = cursor.getShort(offset + 30) != 0;
        entity.isSuggest = cursor.getInt(offset + 31);
        entity.status = cursor.getInt(offset + 32);
        entity.rate = cursor.getInt(offset + 33);
    }

    /**
     * After an insert greenDAO passes in the new SQLite row id; writing it into entity.id lets a
     * later update or delete of the same object target that row.
     */
    @Override
    protected final Long updateKeyAfterInsert(BookItem entity, long rowId) {
        // Example: a BookItem inserted with a null id that SQLite stores as row 7 leaves here with
        // id 7.
        entity.id = rowId;
        return rowId;
    }

    /**
     * A null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey(BookItem entity) {
        return entity != null ? entity.id : null;
    }

    /**
     * True once id is set, either by the caller or by updateKeyAfterInsert; greenDAO's save uses
     * it to choose between update and insert.
     */
    @Override
    public boolean hasKey(BookItem entity) {
        return entity.id != null;
    }

    /**
     * Declares BookItem objects writable after construction, so greenDAO may store the new row id
     * into them after an insert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
