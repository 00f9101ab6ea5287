/*
 * A header, a banner and a list of entries, each pairing an icon, a number, a text and a title.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class NumberedPage extends BaseModel {
    public SectionHeader section;
    public VideoBanner banner;
    public List<NumberedItem> list;

    public static class NumberedItem extends BaseModel {
        public String icon;
        public String number;
        public String text;
        public String title;
    }
}
