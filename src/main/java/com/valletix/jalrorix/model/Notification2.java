/*
 * Models a push notification message: display text, images, button actions, and chat-related
 * fields. The chat fields appear both at the top level and inside NotificationExtra. toString
 * prints every field for logging.
 */
package com.valletix.jalrorix.model;

import com.google.gson.JsonArray;

/**
 * 消息通知
 */
public class Notification2 {
    public String title;
    public String content;
    public String view;
    public String push_id;
    public String url;
    /**
     * Starts as an empty string rather than null, unlike the other string fields.
     */
    public String type="";
    public int sub_type;
    public boolean hide;//是否显示极光通知，false不显示
    public String head_img;//头部大图url
    public String content_img;//用于通知的图url
    public String large_img;//用于通知的大图url
    /**
     * Kept as a raw Gson array, so button entries are not mapped to typed objects.
     */
    public JsonArray actions;//通知上的按钮列表
    public String dest_view_name;//消息如果为聊天消息，此字段是消息对方名字，个推的透传消息需要用到
    public String message;//消息如果为聊天消息，此字段是消息真正内容，个推的透传消息需要用到

    public String message_name;//消息标识，聊天消息为"chat",声优赏析为"music"
    public NotificationExtra extradata;

    @Override
    public String toString() {
        // The label reads "Notification", not the class name. Unset strings print as null.
        // extradata has no toString of its own, so it prints Object's default class and hash form.
        return "Notification{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", view='" + view + '\'' +
                ", push_id='" + push_id + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", sub_type=" + sub_type +
                ", hide=" + hide +
                ", head_img='" + head_img + '\'' +
                ", content_img='" + content_img + '\'' +
                ", large_img='" + large_img + '\'' +
                ", actions=" + actions +
                ", dest_view_name='" + dest_view_name + '\'' +
                ", message='" + message + '\'' +
                ", message_name='" + message_name + '\'' +
                ", extradata=" + extradata +
                '}';
    }

    public static class NotificationExtra {
        public String message;//消息如果为聊天消息，此字段是消息真正内容，个推的透传消息需要用到
        public String message_name;//消息标识，聊天消息为"chat",声优赏析为"music"
        public String dest_view_name;//消息如果为聊天消息，此字段是消息对方名字，个推的透传消息需要用到
    }
}
