package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * The homework of the lesson, with its exercises and the credits each gives.
 */
public class Zuoye {
    public String title;
    public String tips;
    public String img_url;
    public List<ExerciseBean> exercise;

    public static class ExerciseBean {
        public String title;
        public int score;
        public String target;
    }
}
