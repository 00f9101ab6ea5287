/*
 * Pairs a numeric result code with its message; the login presenter sends 200 for success and -1
 * for failure.
 */
package com.tencent.qcloud.timchat.bean;

/**
 * im 登录状态
 */
public class ImLoginStatus {

    public String status;

    public int statusCode;

    public ImLoginStatus(int statusCode, String status) {
        this.status = status;
        this.statusCode = statusCode;
    }
}
