/*
 * A card with a title, tag, image, icon, a raw left_action and a list of label tags.
 */
package com.valletix.jalrorix.nativepage.model;

import com.google.gson.JsonElement;

import java.util.List;

public class CardItem extends BaseModel {
    public String title;
    public String tag;
    public String img;
    public String icon;
    public JsonElement left_action;
    public List<LabelTag> tags;
}
