/*
 * One entry made of an icon and a title.
 */
package com.valletix.jalrorix.nativepage.model;

public class IconTitleItem extends BaseModel {
    public String icon;
    public String title;
}
