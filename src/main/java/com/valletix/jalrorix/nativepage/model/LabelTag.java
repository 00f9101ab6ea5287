/*
 * A small label made of an icon and a text.
 */
package com.valletix.jalrorix.nativepage.model;

public class LabelTag extends BaseModel {
    public String icon;
    public String text;
}
