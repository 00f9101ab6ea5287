package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * The user's credits of the lesson, with the class average per item.
 */
public class ClassScore {
    public String name;
    public String head_img;
    /** The share of the class ranked below the user, 0 to 1. */
    public float rank;
    public List<ScoreItem> scoreDetails;

    public static class ScoreItem {
        public String desc;
        public String explain;
        public int personal;
        public int average;
    }
}
