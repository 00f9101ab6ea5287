/*
 * A section heading with plain and html titles and "more" texts; bottomMargin starts at 15 unless
 * a value replaces it.
 */
package com.valletix.jalrorix.nativepage.model;

public class SectionHeader extends BaseModel {
    public String title;
    public String htmltitle;
    public String more;
    public String moretitle;
    public int bottomMargin = 15;
}
