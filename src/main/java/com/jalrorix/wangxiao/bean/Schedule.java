package com.jalrorix.wangxiao.bean;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * The stages of a lesson as the server sends them, with the index of the current one (-1 before the class).
 * A partial schedule updates only the stages it holds.
 */
public class Schedule {
    public List<Stage> stages;
    public int current_stage = -1;
    public boolean partial;

    public static class Stage {
        public String name;
        public String display_name;
        public int index;
        /** Server time in milliseconds. */
        public long start_at;
        public long duration;
        public long max_duration;
        /** What the stage shows: the video, the exercises, the e-book ... */
        public JsonElement content;

        public Stage() {
        }

        public Stage(String name) {
            this.name = name;
            this.display_name = name;
        }

        /** The video plays through the lesson stage and the break. */
        public boolean isVideoStage() {
            return "视频授课".equals(name) || "课间休息".equals(name);
        }
    }
}
