/*
 * Holds the signed-in IM id and user signature in one process-wide instance, created when the
 * class loads; both stay null until set.
 */
package com.tencent.qcloud.timchat.model;

/**
 * 用户数据: the IM identity signed in now.
 */
public class UserInfo {

    private static final UserInfo instance = new UserInfo();

    private String id;
    private String userSig;

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }
}
