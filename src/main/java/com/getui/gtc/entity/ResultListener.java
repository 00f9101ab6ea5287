package com.getui.gtc.entity;

/**
 * Receives a status code together with the response it belongs to.
 */
public interface ResultListener {
    /**
     * 结果回调
     *
     * @param code     状态码
     * @param response 响应
     */
    void onResult(int code, Response response);
}
