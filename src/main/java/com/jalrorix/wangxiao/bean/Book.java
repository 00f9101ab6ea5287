package com.jalrorix.wangxiao.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-book of the preview stage: its pages, each with its click-to-read hot spots, and the seconds between pages
 * when it turns by itself.
 */
public class Book {
    public int turns_time;
    public List<BookPage> bookpage;

    public static class BookPage {
        public String page_url;
        public ArrayList<TrackInfo> track_info;
        /** Set once the page image is in the cache. */
        public transient boolean preLoaded;
    }

    public static class TrackInfo {
        public String track_txt;
        public String track_genre;
        /** Start and end of the track in the page audio, in seconds. */
        public float track_austart;
        public float track_auend;
        /** The hot spot, as fractions of the page size. */
        public float track_left;
        public float track_top;
        public float track_right;
        public float track_bottom;
        public String mp3url;
        public String mp3url_hiq;
        public String extend_type;
        public String extend_url;
        public String extend_gif_mode;
        public float extend_ratio;
        /** The page that holds the track. */
        public transient int pageIndex;
    }
}
