/*
 * Holds a header, a banner and course entries whose int state, dates, texts and icons describe a
 * course. Each entry has three raw actions: for change, for refund and for the right-hand control.
 * An entry can also carry an alert with a title and subtitle, and a center list of group items.
 */
package com.valletix.jalrorix.nativepage.model;

import com.google.gson.JsonElement;

import java.util.List;

public class CoursePage extends BaseModel {

    public SectionHeader section;
    public VideoBanner banner;
    public List<CourseStateItem> list;

    public static class CourseAlert extends BaseModel {
        public String subtitle;
        public String title;
    }

    public static class GroupCenterItem extends BaseModel {
        public String title;
        public String number;
        public String group_id;
    }

    public static class CourseStateItem extends BaseModel {
        /**
         * An int, so an unset state reads as 0.
         */
        public int state;
        public String server_date;
        public String end_date;
        public String start_date;
        public String icon;
        public int classid;
        public List<GroupCenterItem> center_list;
        public String refund_text;
        public String title;
        public String subtitle;
        public String remind;
        public String membericon;
        public String course;
        public String group_id;
        public String right_icon;
        public String right_title;
        public JsonElement change_action;
        public JsonElement refund_action;
        public JsonElement right_action;
        public CourseAlert alert;
    }
}
