/*
 * Flat string fields for a rich text card (icon, titles, book id), for JSON mapping.
 */
package com.easemob.easeui.model;

public class EaseTextJson {
    public String icon;
    public String title;
    public String bookid;
    public String subtitle;
    public String subtype;
    public String repairurl;
}
