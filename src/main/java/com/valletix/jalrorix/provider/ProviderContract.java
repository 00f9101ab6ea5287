package com.valletix.jalrorix.provider;

import android.net.Uri;

/**
 * The URIs of {@link JalrorixProvider}: "books" is the shelf (table "book"), "all_books" every
 * book the app has listed (table "all_book").
 */
public final class ProviderContract {
    public static final String AUTHORITY = "com.valletix.jalrorix";
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private ProviderContract() {
    }

    public static final class BookTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "books");
    }

    public static final class AllBookTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "all_books");
    }
}
