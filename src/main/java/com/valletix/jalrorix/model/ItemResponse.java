/*
 * Wraps a single CacheItem response; retcode starts at 1 unless it is set.
 */
package com.valletix.jalrorix.model;

/**
 * 获取条目信息响应
 * <p/>
 * error_msg 根据retcode来判断，retcode为0时为错误提示，retcode为1时为灰色提示
 */
public class ItemResponse {
    public int retcode = 1;
    public CacheItem data;
    public String error_msg;
}
