/*
 * A typed list of group entries, each with a name, an icon and a list of strings. WX and MC are
 * the two named int values declared alongside type.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class GroupPage extends BaseModel {
    public static final int WX = 1;
    public static final int MC = 2;
    public int type;
    public List<GroupEntry> list;

    public static class GroupEntry extends BaseModel {
        public String name;
        public String icon;
        public List<String> list;
    }
}
