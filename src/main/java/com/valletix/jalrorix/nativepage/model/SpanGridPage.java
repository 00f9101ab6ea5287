/*
 * A header, a banner and message entries with an int type and count, an image and titles. The page
 * also carries spanCount and type ints.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class SpanGridPage extends BaseModel {

    public SectionHeader section;
    public VideoBanner banner;
    public List<MessageItem> list;
    public int spanCount;
    public int type;

    public static class MessageItem extends BaseModel {
        public int msgtype;
        public int msgcount;
        public String img;
        public String title;
        public String subtitle;
    }
}
