/*
 * Adds match data to TaskInfo's exercise list: role, time limit, submit URL, the opponent, and the
 * opponent's per-exercise results.
 */
package com.jalrorix.game.model;

import java.util.List;

public class VirtualPkInfo extends TaskInfo {

    public VirtualRoleBean virtualRole;
    public int limit_time;
    public String submit_url;
    public Opponent opponent;
    public List<DetailBean> opponent_results;

    public static class Opponent {

        public String user_id;
        public String nick_name;
        public String head_image;
        public String url;
        public int score;
    }

    /**
     * Mirrors SubmitScoreData.ResultsBean without user_answer, linking each result to an exercise
     * by exercise_id and to its position by index.
     */
    public static class DetailBean {

        public int index;
        public int exercise_id;
        public boolean correct;
        public float score;
        public float speed;
    }
}
