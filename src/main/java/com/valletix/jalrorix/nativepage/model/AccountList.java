/*
 * Holds a list of account entries. Each entry carries the user's identity and session fields, plus
 * the texts, images and nested button, sign and tutor blocks shown for that account. Every nested
 * type extends BaseModel, so each level also has an id, a category and a raw action.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class AccountList extends BaseModel {
    public List<AccountItem> list;

    public static class AccountItem extends BaseModel{
        public String status;
        public String userid;
        public String nick_name;
        public String head_image;
        public String changetime;
        public String sessionid;
        public String user_auth;
        public String user_degree;
        public String phonenum;
        public String title;
        public String subTitle;
        public String lableTitle;
        public ButtonInfo rightButton;
        public SignInfo signButton;
        public TutorInfo tutorable;
        /**
         * A plain boolean, so it stays false when not set.
         */
        public boolean attr_IM;
        public String im_user;

        public static class ButtonInfo extends BaseModel {
            public String title;
            public String img;
        }

        public static class SignInfo extends BaseModel {
            public String title;
            public String icon;
            public String img;
        }

        public static class TutorInfo extends BaseModel {
            public String title;
            public String subtitle;
            public String img;
            public String hat;
            public ButtonInfo rightButton;
        }
    }
}
