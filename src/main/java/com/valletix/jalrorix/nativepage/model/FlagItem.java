/*
 * One flag entry with a head icon and nick name, texts, a background image, a nested badge, and a
 * title kept as raw JSON.
 */
package com.valletix.jalrorix.nativepage.model;

import com.google.gson.JsonElement;

public class FlagItem extends BaseModel {
    public String head_icon;
    public String nick_name;
    public FlagBadge flag_img;
    public String text;
    public String icon;
    public String flag_desc;
    public String bgImg;
    public JsonElement html_title_json;

    public class FlagBadge extends BaseModel {
        public String flag_img;
        public String flag_api;
    }
}
