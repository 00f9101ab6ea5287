package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * A replay's data: its stages, its groups with their answers per interrupt, and the users.
 */
public class ReviewData {
    public List<Schedule.Stage> stage;
    public List<GroupInfo> group_info;
    public List<UserInfo> users;

    public static class GroupInfo {
        public long id;
        public String name;
        public String img;
        public int[] user_id_list;
    }

    public static class GroupAnswer {
        public long group_id;
        public List<UserAnswer> user_answer;
    }

    public static class UserAnswer {
        public int user_id;
        public int correct_status;
    }

    public static class UserInfo {
        public int user_id;
        public String head_img;
        public String name;
    }
}
