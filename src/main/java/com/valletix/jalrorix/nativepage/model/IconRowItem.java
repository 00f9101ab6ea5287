/*
 * One row with an icon, a title and a right-hand icon.
 */
package com.valletix.jalrorix.nativepage.model;

public class IconRowItem extends BaseModel {
    public String icon;
    public String title;
    public String right_icon;
}
