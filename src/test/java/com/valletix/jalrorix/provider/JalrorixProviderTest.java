/*
 * Checks JalrorixProvider's book table through a ContentResolver. Two inserts for bookid b1 leave
 * one row, which holds the later name. An update on BookTable for b3, a book inserted only into
 * AllBookTable, changes no rows. A delete by bookid removes exactly one row.
 */
package com.valletix.jalrorix.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import jalrorix.booksdk.BookManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JalrorixProviderTest {

    /**
     * Builds only the two columns these checks read and select by: bookid and bookname.
     */
    private static ContentValues book(String bookid, String name) {
        ContentValues values = new ContentValues();
        values.put("bookid", bookid);
        values.put("bookname", name);
        return values;
    }

    @Test
    public void shelfKeepsOneRowPerBookAndSelectsByBookId() {
        // the book reader's own database is open beside the provider's
        BookManager.getInstance().getDaoSession(RuntimeEnvironment.getApplication());
        // Registers the provider under ProviderContract.AUTHORITY so that the resolver's inserts,
        // queries, updates and deletes reach it.
        Robolectric.setupContentProvider(JalrorixProvider.class, ProviderContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(ProviderContract.BookTable.CONTENT_URI, book("b1", "old"));
        resolver.insert(ProviderContract.BookTable.CONTENT_URI, book("b1", "new"));
        resolver.insert(ProviderContract.BookTable.CONTENT_URI, book("b2", "other"));
        resolver.insert(ProviderContract.AllBookTable.CONTENT_URI, book("b3", "listed"));

        try (Cursor cursor = resolver.query(ProviderContract.BookTable.CONTENT_URI, null, "bookid=?", new String[]{"b1"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("new", cursor.getString(cursor.getColumnIndex("bookname")));
        }
        assertEquals(0, resolver.update(ProviderContract.BookTable.CONTENT_URI, book("b3", "x"), "bookid=?", new String[]{"b3"}));
        assertEquals(1, resolver.delete(ProviderContract.BookTable.CONTENT_URI, "bookid=?", new String[]{"b2"}));
        // After b2 is deleted, only the single b1 row is left, so an unfiltered query counts one.
        try (Cursor cursor = resolver.query(ProviderContract.BookTable.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
