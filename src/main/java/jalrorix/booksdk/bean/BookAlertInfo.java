/*
 * Holds the alert data for one book as plain public fields with getters and setters, plus two
 * greenDAO property converters that turn the list field and the nested share object into JSON
 * text, so each fits in one string column. Reading a row parses the text back with Gson and
 * writing serialises it. Both directions build a fresh Gson on every call, so the converters keep
 * no state between calls.
 */
package jalrorix.booksdk.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.List;

/**
 * What a book screen tells on opening a book (free-book notice, share prompt, order prompt), stored per book in
 * BOOK_ALERT_INFO. The web page hands it in as JSON.
 */
public class BookAlertInfo {
    public String bookid;
    /**
     * A primitive, so an alert built with the empty constructor reads as not free until setIsfree
     * is called.
     */
    public boolean isfree;
    public String content;
    public String share_content;
    public String share_url;
    public String title;
    public String order_title;
    public String order_num;
    public String okbt;
    /**
     * Kept in a single text column through StringListConverter rather than in a table of its own.
     */
    public List<String> icon_desc;
    /**
     * Nested object, so it gets its own converter, WxShareConverter, to fit in one text column.
     */
    public WxShare wxshare;

    public BookAlertInfo() {
    }

    public BookAlertInfo(String bookid, boolean isfree, String content, String share_content, String share_url, String title, String order_title, String order_num, String okbt, List<String> icon_desc, WxShare wxshare) {
        this.bookid = bookid;
        this.isfree = isfree;
        this.content = content;
        this.share_content = share_content;
        this.share_url = share_url;
        this.title = title;
        this.order_title = order_title;
        this.order_num = order_num;
        this.okbt = okbt;
        this.icon_desc = icon_desc;
        this.wxshare = wxshare;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public boolean getIsfree() {
        return isfree;
    }

    public void setIsfree(boolean isfree) {
        this.isfree = isfree;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrder_title() {
        return order_title;
    }

    public void setOrder_title(String order_title) {
        this.order_title = order_title;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getOkbt() {
        return okbt;
    }

    public void setOkbt(String okbt) {
        this.okbt = okbt;
    }

    public List<String> getIcon_desc() {
        return icon_desc;
    }

    public void setIcon_desc(List<String> icon_desc) {
        this.icon_desc = icon_desc;
    }

    public WxShare getWxshare() {
        return wxshare;
    }

    public void setWxshare(WxShare wxshare) {
        this.wxshare = wxshare;
    }

    /**
     * Prints only bookid and isfree, e.g. {42, isfree=true}, so the longer text fields never
     * appear in log lines.
     */
    @Override
    public String toString() {
        return "{" + bookid + ", isfree=" + isfree + "}";
    }

    /** What a share of the book sends. */
    public static class WxShare {
        /**
         * There is no naming annotation, so Gson in WxShareConverter uses these field names as the
         * JSON keys as they stand; renaming a field changes the stored key, and rows written
         * before the rename then read that field back as null.
         */
        public String imgurl;
        public String doclink;
        public String grouptitile;
        public String friendtitile;
        public String groupcontent;
    }

    /** Stores the icon descriptions as a JSON array. */
    public static class StringListConverter implements PropertyConverter<List<String>, String> {
        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            // The anonymous TypeToken subclass keeps the List<String> element type, which erasure
            // would otherwise lose, so Gson builds a list of strings; a null column value gives a
            // null list.
            return new Gson().fromJson(databaseValue, new TypeToken<List<String>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            // An empty list is stored as [] and read back as an empty list; a null list is stored
            // as the text null, which reads back as null.
            return new Gson().toJson(entityProperty);
        }
    }

    /** Stores the share as a JSON object. */
    public static class WxShareConverter implements PropertyConverter<WxShare, String> {
        @Override
        public WxShare convertToEntityProperty(String databaseValue) {
            // Gson fills WxShare by field name; keys in the text with no matching field are
            // ignored, and fields missing from the text stay null.
            return new Gson().fromJson(databaseValue, WxShare.class);
        }

        @Override
        public String convertToDatabaseValue(WxShare entityProperty) {
            // Null fields are left out of the JSON under Gson's default settings, and read back as
            // null.
            return new Gson().toJson(entityProperty);
        }
    }
}
