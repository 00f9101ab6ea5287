/*
 * Describes a level as a list of units, each holding its own list of tasks, on top of the shared
 * response fields inherited from RootBean. Units carry required_ and acquired_ counts for red,
 * blue and purple, while tasks carry reward_ counts in the same three colours together with
 * timing, attempt and cost counters.
 */
package com.jalrorix.game.model;

import java.util.List;

public class LevelList extends RootBean {

    public int id;
    public String status;
    public List<UnitsBean> units;

    /**
     * A unit's three required_ counts sit beside three acquired_ counts of the same colours, so
     * progress is read by comparing each pair field by field.
     */
    public static class UnitsBean {

        public String id;
        public String text;
        public int is_free;
        public int milesson_id;
        public int index;
        public String module_text;
        public int count_exercise;
        public int required_red;
        public int required_blue;
        public int required_purple;
        public int acquired_red;
        public int acquired_blue;
        public int acquired_purple;
        public int passed_times;
        public List<TasksBean> tasks;

        /**
         * Task ids are strings, while parent_item_id and milesson_id are ints, so matching a task
         * to its parent compares values of different types.
         */
        public static class TasksBean {

            public String id;
            public int parent_item_id;
            public String text;
            /**
             * The only float among the task fields, so difficulty can carry a fractional part
             * where every other counter is a whole number.
             */
            public float difficult_level;
            public int index;
            public int reward_red;
            public int reward_blue;
            public int reward_purple;
            public int is_free;
            public int milesson_id;
            public int count_exercise;
            public int sp_cost;
            public int limit_time;
            public int passed_times;
            public int prompt;
            public int quickest_speed;
            public int quickest_speed_of_all;
            public int chance;
            /**
             * Both exam URLs are kept as plain strings and are not parsed or checked here.
             */
            public String get_exam_url;
            public String require_exam_url;
            /**
             * Uses the same Champion type that SubmitScoreResult.Challenge nests.
             */
            public Champion champion;
            public int tried_times;
        }
    }
}
