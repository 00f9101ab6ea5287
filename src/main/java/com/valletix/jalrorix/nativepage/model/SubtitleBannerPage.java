/*
 * A typed page with a header, a banner and entries that each hold an image, a title and a
 * subtitle.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class SubtitleBannerPage extends BaseModel {
    public int type;

    public SectionHeader section;
    public VideoBanner banner;
    public List<SubtitleItem> list;

    public static class SubtitleItem extends BaseModel {
        public String img;
        public String title;
        public String subtitle;
    }
}
