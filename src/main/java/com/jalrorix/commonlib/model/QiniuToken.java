package com.jalrorix.commonlib.model;

/**
 * 七牛上传凭证：用 token 把文件传到 key。errcode 1001 表示未登录。
 */
public class QiniuToken {
    public int errcode;
    public String key;
    public String token;
}
