/*
 * Holds a banner and a list of course reminders. Each reminder has course texts, dates, icons, a
 * right-hand title and icon, and a raw right_action for that control.
 */
package com.valletix.jalrorix.nativepage.model;

import com.google.gson.JsonElement;

import java.util.List;

public class CourseRemindPage extends BaseModel {

    public VideoBanner banner;
    public List<CourseRemindItem> list;

    public static class CourseRemindItem extends BaseModel {
        public JsonElement right_action;
        public String course;
        public String end_date;
        public String icon;
        public String membericon;
        public String remind;
        public String right_icon;
        public String right_title;
        public String right_title_icon;
        public String server_date;
        public String subtitle;
        public String title;
    }
}
