/*
 * A header, a banner and a list of entries that each hold one image.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class ImagePage extends BaseModel {

    public SectionHeader section;
    public VideoBanner banner;
    public List<ImageItem> list;

    public static class ImageItem extends BaseModel {
        public String img;
    }
}
