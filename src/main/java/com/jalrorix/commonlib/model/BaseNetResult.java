package com.jalrorix.commonlib.model;

/**
 * 接口应答的公共部分。不同接口用不同的字段表示结果：errcode/error_code 为 0 表示成功，
 * retcode 为 "SUCC" 表示成功。
 */
public class BaseNetResult {
    public int errcode;
    public String errmsg;
    public int error_code;
    public String retcode;
    public String description;
    /** Page that shows the saved result (evaluation score posts). */
    public String result_url;
}
