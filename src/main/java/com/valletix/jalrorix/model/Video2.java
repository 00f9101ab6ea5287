/*
 * Video with a URL, size and start time; the URL gains an HD flag when HD is preferred.
 */
package com.valletix.jalrorix.model;

import android.content.Context;

import com.jalrorix.util.AppUtils;

import java.sql.Timestamp;

/**
 * 视频
 */
public class Video2 {

    public String videourl;//完整的视频地址
    public int size;//视频大小
    public Timestamp start_at;

    public String getRealVideoUrl(Context context) {
        if(AppUtils.isHdPreferred(context)) {
            // Example: a.mp4 becomes a.mp4?vga=HD, while a.mp4?x=1 becomes a.mp4?x=1&vga=HD.
            return videourl.contains("?")?(videourl + "&vga=HD"):(videourl + "?vga=HD");
        } else {
            return videourl;
        }
    }
}
