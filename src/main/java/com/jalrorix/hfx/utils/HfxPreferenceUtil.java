package com.jalrorix.hfx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** What the works (recordings and videos) keep between screens: a video's cover time, and which books a user has recorded. */
public class HfxPreferenceUtil {

    private static final String PREFS = "hfx_works";
    /** The cover picker's own default, when it returns no time. */
    private static final int DEFAULT_COVER_TIME = 500;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The time (ms) of the frame chosen as the video's cover. */
    public static void saveVideoCoverTime(Context context, String videoId, int time) {
        prefs(context).edit().putInt("video_cover_time_" + videoId, time).apply();
    }

    public static int getVideoCoverTime(Context context, String videoId) {
        return prefs(context).getInt("video_cover_time_" + videoId, DEFAULT_COVER_TIME);
    }

    /** Marks that the user has handed in a work of this book. */
    public static void setRecordBookInWork(Context context, String userId, String bookId, boolean inWork) {
        prefs(context).edit().putBoolean("record_book_in_work_" + userId + "_" + bookId, inWork).apply();
    }
}
