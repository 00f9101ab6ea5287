/*
 * Holds one user's display data in four nullable strings: identifier, nickname, remark and head
 * image. DaoSession registers it with JalrorixUserProfileDao; it defines no equals or hashCode, so
 * two objects with the same identifier are still different objects.
 */
package com.tencent.qcloud.timchat.greendao;

/**
 * Entity mapped to table "JALRORIX_USER_PROFILE".
 */
public class JalrorixUserProfile {

    /**
     * Nothing in this class checks the identifier for null or duplicates.
     */
    private String identifier;
    private String nickName;
    private String remark;
    private String head_image;

    public JalrorixUserProfile() {
    }

    public JalrorixUserProfile(String identifier, String nickName, String remark, String head_image) {
        this.identifier = identifier;
        this.nickName = nickName;
        this.remark = remark;
        this.head_image = head_image;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }
}
