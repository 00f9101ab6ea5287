/*
 * Holds a header, a banner and a list of book study entries. Each entry wraps a BookItem from the
 * book SDK together with study times, raw left and right actions, and a state.
 */
package com.valletix.jalrorix.nativepage.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jalrorix.booksdk.bean.BookItem;

public class BookStudyPage extends BaseModel {

    public SectionHeader section;
    public VideoBanner banner;
    public List<BookStudyItem> list;

    public static class BookStudyItem extends BaseModel {
        public JsonElement right_action;
        public JsonElement left_action;
        /**
         * Stays -1 unless a value is set.
         */
        public int book_state = -1;
        public String right_icon;
        public String study_time;
        public String today_study_time;
        public String membericon;
        public boolean hasUpdate;
        public String period;
        /**
         * The JSON key book_item maps onto bookListItem.
         */
        @SerializedName("book_item")
        public BookItem bookListItem;

        /**
         * Two entries match only when both hold a book item with an equal bookid, so list lookups
         * find an entry by its book rather than by its other fields.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof BookStudyItem) {
                BookStudyItem item = (BookStudyItem) obj;
                return bookListItem != null && item.bookListItem != null && bookListItem.bookid.equals(item.bookListItem.bookid);
            }
            return false;
        }
    }
}
