/*
 * A card with a tag, title, image, icon, two label tag lists, two text fields and an overflow flag
 * that stays false unless set.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class TagCard extends BaseModel {
    public String tag;
    public String title;
    public String img;
    public String icon;
    public List<LabelTag> tags1;
    public List<LabelTag> tags2;
    public String html_text_json;
    public String html_text_andriod;
    public boolean overflow;

}
