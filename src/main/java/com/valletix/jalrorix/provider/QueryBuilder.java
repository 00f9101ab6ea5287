/*
 * Collects a table and a selection through chained setters that return this, then runs one query,
 * update or delete with them, as in table("book").where("bookid=?", args).delete(db). Later calls
 * reuse the stored state.
 */
package com.valletix.jalrorix.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** One table and one selection (with its arguments), then a query, update or delete on them. */
public class QueryBuilder {
    private String table;
    private String selection;
    private String[] selectionArgs;

    public QueryBuilder table(String table) {
        this.table = table;
        return this;
    }

    public QueryBuilder where(String selection, String[] selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String sortOrder) {
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, selection, selectionArgs);
    }

    /**
     * With where never called, the selection is null and every row of the table is deleted; the
     * result is the number of rows removed.
     */
    public int delete(SQLiteDatabase db) {
        return db.delete(table, selection, selectionArgs);
    }
}
