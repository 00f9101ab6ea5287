/*
 * A titled list of tips, each with a title and a tip_id.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class TipGroup extends BaseModel {

    public String title;
    public List<TipItem> list;

    public static class TipItem extends BaseModel {
        public String title;
        public String tip_id;
    }

}
