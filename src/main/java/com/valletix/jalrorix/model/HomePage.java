/*
 * Models the home page feed: a banner, a list of sections, search hot words, a settled-entry link,
 * a recommended publisher list, and a string-keyed publisher detail map. Content nests three
 * levels deep.
 */
package com.valletix.jalrorix.model;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePage {

    public TextImage banner_image;
    public ArrayList<Section> sections;
    public String[] serch_hotwords;
    public SettledInfo settled;
    public PublisherList recommend;
    public HashMap<String, PublisherInfo> publisher;
    /**
     * A Section holds SectionGroups, and each group holds SectionItems that carry a path, an icon
     * and publisher strings.
     */
    public static class Section {
        public String sectionname;
        public ArrayList<SectionGroup> section;
    }
    public static class SectionGroup {
        public String itemname;
        public ArrayList<SectionItem> item;
    }
    public static class SectionItem {
        public String itemname;
        public String path;
        public String icon;
        public String page;
        public String subtitle;
        public ArrayList<String> publisher;
        public int readcount;

    }
    public static class SettledInfo{
        public String url;
    }

    public static class PublisherList{
        public ArrayList<String> publisher;
    }

    public static class PublisherInfo{
        public String icon;
        public String title;
        public String tip;
        public String subtitle;
    }
}
