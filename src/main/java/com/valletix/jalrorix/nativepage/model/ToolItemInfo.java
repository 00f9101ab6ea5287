/*
 * One tool entry with images, texts and three int flags: recommend, display and edit. The tool
 * section adapters read these flags to choose which badge to show.
 */
package com.valletix.jalrorix.nativepage.model;

public class ToolItemInfo extends BaseModel {
    public String img;
    public String icon;
    public String title;
    public String subtitle;
    public int recommend;
    public int display;
    public int edit;

    /**
     * Overwrites every field, inherited ones included, with the values from old. References are
     * assigned rather than cloned, so action ends up as the same JsonElement object as old.action.
     */
    public void copy(ToolItemInfo old) {
        this.id = old.id;
        this.category = old.category;
        this.action = old.action;
        this.img = old.img;
        this.icon = old.icon;
        this.title = old.title;
        this.subtitle = old.subtitle;
        this.recommend = old.recommend;
        this.display = old.display;
        this.edit = old.edit;
    }

    /**
     * Prints all ten fields, with the inherited id, category and action last.
     */
    @Override
    public String toString() {
        return "ToolItemInfo{" +
                "img='" + img + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", recommend=" + recommend +
                ", display=" + display +
                ", edit=" + edit +
                ", id='" + id + '\'' +
                ", category='" + category + '\'' +
                ", action=" + action +
                '}';
    }
}
