/*
 * Reply after submitting a score: the updated role, score and current sp, a lottery URL and
 * lottery id, an int exam_id, and a nested Challenge.
 */
package com.jalrorix.game.model;

import java.util.List;

public class SubmitScoreResult {

    public int error_code;
    public VirtualRoleBean virtualRole;
    public int score;
    public int current_sp;
    public String lottery_url;
    public Challenge challenge;
    public String lottery_id;
    public String message;
    public int exam_id;

    /**
     * Holds the user's quickest speed and the overall quickest speed, the champion, a be_champion
     * flag and a list of rewards.
     */
    public static class Challenge {

        public boolean success;
        public int quickest_speed_of_all;
        public int quickest_speed;
        public Champion champion;
        public boolean be_champion;
        public List<RewardsBean> rewards;
    }
}
