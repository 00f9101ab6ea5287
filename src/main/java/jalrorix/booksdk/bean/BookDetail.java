package jalrorix.booksdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A book as its book.json tells it: the audio catalogue (units and tracks of the tape player) and the pages of the
 * click-read book, each with its tap areas (tracks). Track areas are fractions (0..1) of the page image, and audio
 * times are seconds into the track's mp3.
 */
public class BookDetail implements Serializable {
    public BookAudio bookaudio;
    public ArrayList<PageInfo> bookpage;
    public BookAlertInfo.WxShare wxshare;

    public static class BookAudio implements Serializable {
        public String booktype;
        public String bookname;
        public String subtitle;
        public String itemname;
        public String thumb_url;
        public List<CatalogItem> bookitem;
    }

    /** One catalogue entry (a section of a unit), or a unit header the screens insert. */
    public static class CatalogItem implements Serializable {
        public String unit;
        public String title;
        public String page;
        public int[] pageindex;
        public String mp3name;
        public String mp3url;
        public String mp3url_hiq;
        public transient int id;
        public transient boolean isHeader;
        public transient boolean isChecked;
    }

    public static class PageInfo implements Serializable {
        public String page_name;
        public String page_url;
        public ArrayList<Track> track_info;
        public transient boolean isResourcePrepared;
    }

    /** A tap area of a page with the audio span it plays, and an optional video or GIF (extend_*). */
    public static class Track implements Serializable, Comparable<Track> {
        public int track_id;
        public float track_left;
        public float track_top;
        public float track_right;
        public float track_bottom;
        public float track_austart;
        public float track_auend;
        public String mp3name;
        public String mp3url;
        public String mp3url_hiq;
        public String track_genre;
        public String extend_type;
        public String extend_url;
        public float extend_ratio;
        public transient int pageIndex;

        @Override
        public int compareTo(Track other) {
            return track_id < other.track_id ? -1 : (track_id == other.track_id ? 0 : 1);
        }

        @Override
        public String toString() {
            return "Track{" + track_id + ", page=" + pageIndex + "}";
        }
    }
}
