/*
 * Exposes two SQLite tables, "book" and "all_book", through one content provider whose URI matcher
 * picks the table for each call. Query, update and delete pass the table name and the caller's
 * selection through a QueryBuilder chain. Insert goes straight to the database with
 * replace-on-conflict. Every write notifies observers of the URI that was passed in, and query
 * registers its cursor on that same URI, so a cursor read from "books" hears about writes made
 * through "books". The helper is created in onCreate and every later call gets its database from
 * it.
 */
package com.valletix.jalrorix.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content provider for the "book" and "all_book" tables under authority "com.valletix.jalrorix". Path
 * "books" maps to code 200 and "all_books" to code 400. Every operation switches on that code and
 * throws UnsupportedOperationException for any other URI.
 */
public class JalrorixProvider extends ContentProvider {
    private DatabaseHelper dbHelper;

    /**
     * A URI that matches neither path yields NO_MATCH (-1), which falls to the default branch of
     * every switch below and throws.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.valletix.jalrorix", "books", 200);
        uriMatcher.addURI("com.valletix.jalrorix", "all_books", 400);
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case 200:
                type = "vnd.android.cursor.dir/vnd.namiboxprovider.books";
                break;
            case 400:
                type = "vnd.android.cursor.dir/vnd.namiboxprovider.all_books";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return type;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; each operation below asks it for a database handle when
        // it runs.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        assert db != null;
        Uri newUri;
        switch (uriMatcher.match(uri)) {
            case 200:
                // CONFLICT_REPLACE removes an existing row that clashes on a unique or primary key
                // before inserting, so inserting the same book again overwrites it instead of
                // failing. The returned row id becomes the last path segment, e.g. id 42 gives
                // CONTENT_URI + "/42".
                long bookTableId = db.insertWithOnConflict("book", null,
                        values, SQLiteDatabase.CONFLICT_REPLACE);
                newUri = Uri.parse(ProviderContract.BookTable.CONTENT_URI + "/" + bookTableId);
                break;
            case 400:
                long allBookTableId = db.insertWithOnConflict("all_book", null,
                        values, SQLiteDatabase.CONFLICT_REPLACE);
                newUri = Uri.parse(ProviderContract.AllBookTable.CONTENT_URI + "/" + allBookTableId);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        Context context = getContext();
        assert context != null;
        // Observers of the collection URI are notified, not the new row URI; false means the
        // change is not passed on for network sync.
        context.getContentResolver().notifyChange(uri, null, false);
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows;
        // A fresh builder for each call, so no table or selection carries over between requests.
        QueryBuilder builder = new QueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 200:
                deletedRows = builder.table("book")
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            case 400:
                deletedRows = builder.table("all_book")
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        Context context = getContext();
        assert context != null;
        context.getContentResolver().notifyChange(uri, null, false);
        return deletedRows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // Reads only need a readable handle.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        QueryBuilder builder = new QueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 200:
                builder.table("book").where(selection, selectionArgs);
                cursor = builder.query(db, projection, sortOrder);
                break;
            case 400:
                builder.table("all_book").where(selection, selectionArgs);
                cursor = builder.query(db, projection, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        Context context = getContext();
        assert context != null;
        // Ties the cursor to the request URI, so the notifyChange calls in insert, update and
        // delete on that URI mark it as changed.
        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        QueryBuilder builder = new QueryBuilder();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowNum;
        switch (uriMatcher.match(uri)) {
            case 200:
                // Rows are chosen by the caller's selection, and only the columns present in
                // values are changed.
                rowNum = builder.table("book")
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            case 400:
                rowNum = builder.table("all_book")
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        Context context = getContext();
        assert context != null;
        context.getContentResolver().notifyChange(uri, null, false);
        return rowNum;
    }
}
