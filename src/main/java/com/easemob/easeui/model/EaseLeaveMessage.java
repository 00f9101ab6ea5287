/*
 * Leave-message data: the text content plus the creator's contact and profile fields, flat for
 * JSON mapping.
 */
package com.easemob.easeui.model;

public class EaseLeaveMessage {
    public String content;

    public Creator creator;

    public static class Creator {
        public String name;

        public String email;

        public String phone;

        public String avatar;

        public String qq;

        public String company;

        public String description;
    }
}
