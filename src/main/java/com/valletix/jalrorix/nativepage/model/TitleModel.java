/*
 * Holds one title, which the single constructor takes.
 */
package com.valletix.jalrorix.nativepage.model;

public class TitleModel extends BaseModel {

    public TitleModel(String title) {
        this.title = title;
    }

    public String title;
}
