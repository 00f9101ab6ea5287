package com.jalrorix.wangxiao.bean;

/**
 * The video of a video stage and where in it the stage starts, in milliseconds.
 */
public class Video {
    public String url;
    public int video_start_at;
}
