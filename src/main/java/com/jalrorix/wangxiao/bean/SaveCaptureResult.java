package com.jalrorix.wangxiao.bean;

/**
 * The server's answer to a saved screenshot.
 */
public class SaveCaptureResult {
    public int error_code;
    public String error_desc;
}
