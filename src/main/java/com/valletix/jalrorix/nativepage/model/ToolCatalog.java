/*
 * Groups tool items into categories, each with its own id, title, category and ToolItemInfo list;
 * it does not extend BaseModel.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class ToolCatalog {

    public static class ToolCategory {
        public String id;
        public String title;
        public List<ToolItemInfo> list;
        public String category;
    }

    public List<ToolCategory> data;
}
