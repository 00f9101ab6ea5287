/*
 * A list of entries that each carry a single text string.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class TextList extends BaseModel {
    public List<TextItem> list;

    public static class TextItem extends BaseModel {
        public String text;
    }
}
