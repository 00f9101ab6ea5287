/*
 * Describes the user's role: identity fields, current sp, score and score_all counts, and a nested
 * config reached through external_info.config.
 */
package com.jalrorix.game.model;

import java.util.HashMap;

public class VirtualRoleBean {

    public int id;
    public String product;
    public String nick_name;
    public String head_image;
    public int user;
    public String url;
    public ExternalInfoBean external_info;
    public int sp;
    public int score;
    public int score_all;

    /**
     * This wrapper holds nothing but config, so reading a setting takes two steps, and either step
     * may be null if it is unset.
     */
    public static class ExternalInfoBean {

        public ConfigBean config;

        /**
         * Holds int settings for sp: the maximum, the cost per exam and per lottery, and seconds
         * per point regained.
         */
        public static class ConfigBean {

            public int max_sp;
            public int sp_consume_each_exam;
            public int regain_1_sp_cost_seconds;
            public int sp_consume_each_lottery;
            /**
             * Maps string keys to string values with no fixed set of keys.
             */
            public HashMap<String, String> share_setting;
        }
    }
}
