/*
 * Wraps a list of CacheItem entries; retcode starts at 1 unless it is otherwise set.
 */
package com.valletix.jalrorix.model;

import java.util.List;

/**
 * 条目列表响应
 * <p/>
 * error_msg 根据retcode来判断，retcode为0时为错误提示，retcode为1时为灰色提示
 */
public class ListResponse {

    public int retcode = 1;
    public List<CacheItem> data;
    public String error_msg;
}
