package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * The video lines (routes) and qualities (vga) the user can switch between.
 */
public class ChangeLine {
    public List<RouteBean> route;
    public List<VgaBean> vga;

    public static class RouteBean {
        public String key;
        public String name;
    }

    public static class VgaBean {
        public String key;
        public String name;
    }
}
