package com.jalrorix.wangxiao.bean;

/**
 * The server's answer to a posted result.
 */
public class ResponseData {
    public int error_code;
    public String error_desc;
}
