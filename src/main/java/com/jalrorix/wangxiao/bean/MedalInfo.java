package com.jalrorix.wangxiao.bean;

/**
 * The answer to a medal claim: error_code 0 when the medal was given.
 */
public class MedalInfo {
    public int error_code;
    public String error_desc;
    public MedalMsg medal_msg;

    public static class MedalMsg {
        public String medal_img;
        public String medal_name;
        public String course_name;
        public String task_comment;
    }
}
