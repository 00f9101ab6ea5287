/*
 * Models a classroom as parsed from JSON: the class, the lesson with its teacher and instructor
 * profiles, the groups and the users. Lookup helpers scan the group and user lists in order and
 * return the first entry whose id matches, or null when the list is absent or nothing matches.
 * Users compare equal by id and order by rank within their group, with unranked users sorted last.
 */
package com.jalrorix.wangxiao.bean;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Room {

    /**
     * The JSON key is "class", which is a Java keyword, so the field takes another name and the
     * annotation maps it back.
     */
    @SerializedName("class")
    public Class cls;
    public Lesson lesson;
    public List<Group> groups;
    public List<User> users;

    public static class Class {
        public long id;
        public String class_name;
        public String school_name;
    }

    /**
     * Linear scan over groups; with duplicate ids the first one wins.
     */
    public Group getGroup(long groupId) {
        if (groups == null) {
            return null;
        }
        for (Group group : groups) {
            if (group.id == groupId) {
                return group;
            }
        }
        return null;
    }

    public static class Group {
        public long id;
        public String img;
        public String name;
        public String slogan;
        public long score;
        public long total_socre;
        /**
         * A Group built by its constructor starts with an empty list rather than null.
         */
        public List<Long> user_id_list = new ArrayList<>();
    }

    /**
     * Matches by the decimal text of the id: id 42 matches "42" but not "042" or " 42", and a null
     * userId never matches.
     */
    public User getUser(String userId) {
        if (users == null) {
            return null;
        }
        for (User user : users) {
            if (String.valueOf(user.id).equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Same scan as the String overload, but comparing the numeric id directly.
     */
    public User getUser(long userId) {
        if (users == null) {
            return null;
        }
        for (User user : users) {
            if (user.id == userId) {
                return user;
            }
        }
        return null;
    }

    public static class User implements Comparable<User> {
        public long id;
        public String name;
        public String role;
        public String head_img;
        public long class_score;
        /**
         * -1 marks a user with no rank in the class; rank_in_group below uses the same marker,
         * which compareTo relies on.
         */
        public int rank_in_class = -1;
        public long current_score;
        public int rank_in_group = -1;
        public long group;
        public boolean is_break;
        public boolean living;
        public boolean allowed_to_hong_bao;
        public int is_later;
        public int is_leave_earlier;
        public int flower_count;
        public int praise_count;
        public int achieve_count;
        public List<Long> praise_list;

        public List<Contact> contacts;

        public int finished_exercises_count;
        public int absenteeism_lesson_count;
        public int correct_exercises_count;
        public float correct_rate;
        public float exercises_correct_rate;
        public float full_atendance_rate;
        public float pk_win_rate;
        public List<Long> exercises_results;
        public long banned_end;
        public int hong_bao_count;
        public String hong_bao_title;
        public int total_hong_bao_count;
        public FaceDetectState face_detect_state;

        /**
         * The role text must match exactly; a null role yields false, since the call is made on
         * the literal.
         */
        public boolean isStudent() {
            return "学生".equals(role);
        }

        public boolean isInstructor() {
            return "人工助教".equals(role);
        }

        public boolean isAIInstructor() {
            return "AI助教".equals(role);
        }

        /**
         * Equality uses id only, so two snapshots of the same user with different scores are
         * equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof User) {
                User student = (User) obj;
                return student.id == this.id;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "name = " + name + ", userId = " + id + ", rank_in_group = " + rank_in_group;
        }

        // Unranked users (rank_in_group == -1) sort after ranked ones
        @Override
        public int compareTo(@NonNull User another) {
            // Trace: ranks 3, -1 and 1 sort to 1, 3, -1. Two unranked users compare as 0, so their
            // relative order follows the sort algorithm.
            if (rank_in_group == another.rank_in_group) {
                return 0;
            } else if (rank_in_group == -1) {
                return 1;
            } else if (another.rank_in_group == -1 || rank_in_group < another.rank_in_group) {
                return -1;
            } else {
                return 1;
            }
        }

        /**
         * A non-static inner class, so each instance is tied to an enclosing User.
         */
        public class FaceDetectState {
            public boolean switchon;
            public String reason;
            public long integrity;
            public long focus;
            public long userpresent;
        }
    }

    public static class Lesson {
        public long id;
        public String lesson_name;
        public String lesson_instroduction;
        public String AI_instructor_full_body_shot;
        public String AI_instructor_head_img;
        public String AI_instructor_name;
        public String AI_instructor_sign;
        public String AI_instructor_introduction;
        public float AI_instructor_favorable_good_rate;
        public int AI_instructor_flower_count;
        public long AI_instructor_id;
        public String teacher_full_body_shot;
        public String teacher_head_img;
        public String teacher_name;
        public String teacher_sign;
        public float teacher_favorable_good_rate;
        public int teacher_flower_count;
        public long teacher_id;
        public String teacher_introduction;
        public String instructor_full_body_shot;
        public String instructor_head_img;
        public String instructor_name;
        public String instructor_sign;
        public String instructor_introduction;
        public float instructor_favorable_good_rate;
        public int instructor_flower_count;
        public long instructor_id;
    }

    public static class Contact {
        public String name;
        public String relation;
        public String phone;
    }
}
