/*
 * Mutable bean for one push tag row. It has public fields, a no-arg constructor, an all-fields
 * constructor, and a getter and setter for each field.
 */
package com.valletix.jalrorix.model;

/**
 * 推送标签，表 PUSH_TAG 的一行（PushTagDao）；relate_user 为 true 时标签随用户切换。
 */
public class PushTag {

    public String tag_key;
    public String tag_value;
    public String userId;
    /**
     * Primitive boolean, so it reads false until set.
     */
    public boolean relate_user;

    public PushTag() {
    }

    /**
     * Arguments follow the field order: tag_key, tag_value, userId, relate_user.
     */
    public PushTag(String tag_key, String tag_value, String userId, boolean relate_user) {
        this.tag_key = tag_key;
        this.tag_value = tag_value;
        this.userId = userId;
        this.relate_user = relate_user;
    }

    public String getTag_key() {
        return tag_key;
    }

    public void setTag_key(String tag_key) {
        this.tag_key = tag_key;
    }

    public String getTag_value() {
        return tag_value;
    }

    public void setTag_value(String tag_value) {
        this.tag_value = tag_value;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean getRelate_user() {
        return relate_user;
    }

    public void setRelate_user(boolean relate_user) {
        this.relate_user = relate_user;
    }
}
