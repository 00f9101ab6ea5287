/*
 * Combines a section header, a video banner, group entries reused from GroupPage and a list of
 * course cards. Each course card carries display texts, a background, teachers as untyped objects
 * and two label tag lists.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class BannerGroupPage extends BaseModel {

    public SectionHeader section;
    public VideoBanner banner;
    public List<GroupPage.GroupEntry> groups;
    public List<CourseItem> list;

    public static class CourseItem extends BaseModel {
        public String tag;
        public String title;
        public String background;
        public List<Object> teachers;
        public List<LabelTag> detail_tags;
        public List<LabelTag> sub_tags;
        public String html_text_json;
        public String html_text_andriod;
        public String tag_background;
    }
}
