/*
 * A header, a banner and a list of lessons, each with an icon, a title, a lesson_id and an end
 * date.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class LessonPage extends BaseModel {

    public SectionHeader section;
    public VideoBanner banner;
    public List<LessonItem> list;

    public static class LessonItem extends BaseModel {
        public String icon;
        public String title;
        public String lesson_id;
        public String end_date;
    }
}
