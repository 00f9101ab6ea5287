/*
 * Data holder for a click-read book. TrackInfo is the only type with logic: it orders areas by
 * pageIndex, then by track_id.
 */
package com.valletix.jalrorix.model;

import com.jalrorix.commonlib.model.WXShare;

import java.util.ArrayList;

/**
 * 点读书的内容描述：目录（bookaudio）、每页的点读区（bookpage）和分享信息。
 */
public class Book {
    public BookAudio bookaudio;
    public ArrayList<BookPage> bookpage;
    public WXShare wxshare;
    public int turns_time;      //自动翻页的秒数

    public static class BookAudio {
        public ArrayList<CatalogItem> bookitem;
    }

    /**
     * 目录的一项；isHeader、isChecked 只在界面上使用。
     */
    public static class CatalogItem {
        public int id;
        public String unit;
        public String title;
        public int page;
        public int[] pageindex;
        public boolean clickread;
        public String mp3name;
        public String mp3url;
        public String mp3url_hiq;
        public boolean isHeader;
        public boolean isChecked;
    }

    public static class BookPage {
        public String page_name;
        public String page_url;
        public ArrayList<TrackInfo> track_info;
        public boolean isResourcePrepared;
        public boolean preLoaded;
    }

    /**
     * 一个点读区：位置是页面宽高的比例，音频起止是秒。按页、再按 track_id 排序。
     */
    public static class TrackInfo implements Comparable<TrackInfo> {
        public int track_id;
        public float track_left;
        public float track_top;
        public float track_right;
        public float track_bottom;
        public float track_austart;
        public float track_auend;
        public String track_genre;
        public String track_txt;
        public String mp3name;
        public String mp3url;
        public String mp3url_hiq;
        public String extend_type;
        public String extend_url;
        public String extend_gif_mode;
        public float extend_ratio;
        /**
         * Primary sort key in compareTo, so it needs a value before a list of areas is sorted.
         */
        public int pageIndex;

        @Override
        public int compareTo(TrackInfo other) {
            // Uses explicit comparisons rather than subtraction, so int overflow cannot flip the
            // sign. For example, pageIndex 2 against 5 returns -1 whatever the track ids are.
            if (pageIndex != other.pageIndex) {
                return pageIndex < other.pageIndex ? -1 : 1;
            }
            // Returns 0 only when both pageIndex and track_id match. Such areas compare as equal
            // and keep their relative order under a stable sort such as Collections.sort.
            return track_id < other.track_id ? -1 : (track_id == other.track_id ? 0 : 1);
        }
    }
}
