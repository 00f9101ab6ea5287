/*
 * Serializable holder for the fields of a custom message payload, with customeType holding one of
 * the TYPE_ codes below. Fields cover sender and target users, shared links, text and reminders,
 * mention entries, group ID, background and decoration.
 */
package com.tencent.qcloud.timchat.model;

import java.io.Serializable;
import java.util.List;

public class TimCustomInfo implements Serializable {
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_VIBRATE = 2;
    public static final int TYPE_NAME_CARD = 3;
    public static final int TYPE_AT = 4;//艾特提醒
    public static final int TYPE_DELETE = 5;
    public static final int TYPE_ABUSE = 6;
    public static final int TYPE_ADMIN_TEXT = 7;
    public static final int TYPE_DECORATION = 999;

    public String from_user_id; // 用户ID
    public String target_user_id; // 目标用户ID
    public String nickname;
    public String face;
    public String friend_id;  // 好友ID
    public int customeType; //自定义消息类型

    public String share_content;
    public String share_title;
    public String url_link;
    public String url_image;

    public String msg;
    public String msg_content;

    public String reason;
    public String remind_message;//提醒语

    public String message_seq;

    /**
     * Mention segments; each AtInfo is either a user mention or a plain text part.
     */
    public List<AtInfo> at_content;

    public String grp_id;
    public int background;//背景

    public DecorationInfo content;

    public String msg_seq;
}
