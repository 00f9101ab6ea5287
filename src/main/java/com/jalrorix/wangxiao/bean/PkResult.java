/*
 * Holds a PK result for one group: its name, image, average and total score, and a per-user rank
 * list whose entries order themselves by score.
 */
package com.jalrorix.wangxiao.bean;

import android.support.annotation.NonNull;

import java.util.List;

public class PkResult {

    public String name;
    public String img;
    public int average_score;
    public long score;
    public long group_id;
    public List<Rank> rank;

    public static class Rank implements Comparable<Rank> {
        public long user_id;
        public String head_img;
        public String name;
        public int correct_exercises;
        public int error_exercises;
        public int exercise_total_time;
        public int unfinish_exercises;
        public boolean finished_exercise;
        public long speed;
        public long score;

        /**
         * Orders ranks by ascending score, so scores 95 and 80 sort as 80, 95; reverse the order
         * for a leaderboard. Explicit comparisons avoid the overflow a long subtraction cast to
         * int could cause.
         */
        @Override
        public int compareTo(@NonNull Rank another) {
            if (score > another.score) {
                return 1;
            } else if (score < another.score) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
