/*
 * Summarises a finished run, with times and rates as floats, counts as ints and one ResultsBean
 * per exercise. Each result links back to its exercise through exercise_id and to its position
 * through index.
 */
package com.jalrorix.game.model;

import java.util.List;

public class SubmitScoreData {

    public boolean success;
    public float total_seconds;
    public float correct_rate;
    public int total_correct;
    public int wrong_exercise_count;
    public int earned_score;
    public float time_consumption;
    public List<ResultsBean> results;

    /**
     * Records the user's answer, whether it was correct, and the score and speed for one exercise.
     */
    public static class ResultsBean {

        public int index;
        public int exercise_id;
        public String user_answer;
        public boolean correct;
        public float score;
        public float speed;
    }
}
