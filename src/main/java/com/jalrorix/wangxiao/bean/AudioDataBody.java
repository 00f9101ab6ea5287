/*
 * Wraps one evaluation in save_value: class, lesson item and exercise ids, the text, four int
 * scores and two audio paths.
 */
package com.jalrorix.wangxiao.bean;

/**
 * The body that saves a voice exercise's evaluation.
 */
public class AudioDataBody {
    public AudioDataItem save_value;

    public static class AudioDataItem {
        public long vs_class_id;
        public long milesson_item_id;
        public int exercise_id;
        public String text;
        public int integrity;
        public int fluency;
        public int overall;
        public int pronunciation;
        public String osspath;
        public String mp3path;
    }
}
