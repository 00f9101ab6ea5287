/*
 * Holds a header and class group entries. Each entry has titles, icons, student info, a joined
 * flag and a center list of members carrying a title, a number and a group_id.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class ClassGroupPage extends BaseModel {
    public SectionHeader section;

    public List<ClassGroupItem> list;

    /**
     * Declared as a non-static inner class, so creating one in code needs an enclosing
     * ClassGroupPage instance.
     */
    public class ClassGroupItem extends BaseModel {
        public String icon;
        public String title;
        public String subtitle;
        public String group_id;
        public String right_title;
        public String right_icon;
        public String student_info;
        public List<ClassGroupMember> center_list;
        public boolean join_class;


        public class ClassGroupMember extends BaseModel {
            public String title;
            public String number;
            public String group_id;
        }
    }
}
