package com.jalrorix.hfx.bean;

import com.jalrorix.commonlib.model.BaseNetResult;

import java.util.List;

/** The user's works, as the works list shows them. */
public class Work extends BaseNetResult {
    public List<Item> works;

    public static class Item {
        public String id;
        public String name;
        public String icon;
        public String url;
        public String content_type;
    }
}
