/*
 * A typed banner with its own section header and a list of videos, each with an image and a
 * video_url.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class VideoBanner extends BaseModel {
    public SectionHeader section;
    public List<VideoItem> list;
    public int type;

    public static class VideoItem extends BaseModel {
        public String img;
        public String video_url;
    }
}
