/*
 * Creates the SQLite file behind the provider with two tables that share one column list, so a row
 * can move between the shelf and the full list unchanged. Schema changes made only in COLUMNS
 * reach new installs alone, since onUpgrade leaves existing tables as they are.
 */
package com.valletix.jalrorix.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of {@link JalrorixProvider}: tables "book" (the shelf) and "all_book", one row per
 * bookid, with the columns of a book list item.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "jalrorix_provider.db";
    private static final int VERSION = 1;
    /**
     * The bookid column is UNIQUE, so a second insert with the same bookid breaks the constraint,
     * and integer columns left out of an insert are stored as 0.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid TEXT UNIQUE, "
            + "publish_bookid TEXT, bookname TEXT, itemname TEXT, subtitle TEXT, grade TEXT, icon TEXT, path TEXT, "
            + "vdir TEXT, downloadurl TEXT, backup TEXT, catalogueurl TEXT, modifytime TEXT, app_limit_version TEXT, "
            + "sdk_id TEXT, readcount INTEGER DEFAULT 0, clickread INTEGER DEFAULT 0, updateflag INTEGER DEFAULT 0, "
            + "hiq INTEGER DEFAULT 0, evaluation INTEGER DEFAULT 0, charge INTEGER DEFAULT 0, "
            + "islogin_experience INTEGER DEFAULT 0, islogin_download INTEGER DEFAULT 0, tape_click INTEGER DEFAULT 0)";

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist.
        db.execSQL("CREATE TABLE book " + COLUMNS);
        db.execSQL("CREATE TABLE all_book " + COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
