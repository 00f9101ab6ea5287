/*
 * Wraps a list of reviewed exercises, each pairing the full exercise with the user's answer and
 * whether it was correct.
 */
package com.jalrorix.wangxiao.bean;

import java.util.List;

public class ExerciseReview {

    public List<ExerciseReviewBean> exercises;

    public static class ExerciseReviewBean {
        public Exercise content;
        public String my_answer;
        public boolean correct;
    }
}
