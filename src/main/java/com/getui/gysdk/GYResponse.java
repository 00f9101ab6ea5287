/*
 * Serializable result that is passed to GYListener callbacks directly, or carried as a broadcast
 * extra. create sets only success, code and msg. ResponseDispatcher fills in gyuid, and sometimes
 * reqId, only once GYConfig reports the SDK is initialized. GYCore.dispatchResponse may overwrite
 * success according to the code.
 */
package com.getui.gysdk;

import java.io.Serializable;

public class GYResponse implements Serializable {

    /**
     * Stays null unless ResponseDispatcher sets it after initialization; toString then prints
     * 'null' for it.
     */
    private String gyuid;
    private String reqId;   // 请求id
    private boolean success;    // 请求结果 true表示请求成功，false表示请求失败
    private int code;   // 返回码
    private String msg; // 结果描述

    /**
     * 创建响应
     *
     * @param success 是否成功
     * @param code    返回码
     * @param msg     结果描述
     */
    public static GYResponse create(boolean success, int code, String msg) {
        // For example, create(false, 10002, msg) gives a response with null gyuid and reqId.
        GYResponse response = new GYResponse();
        response.setCode(code);
        response.setMsg(msg);
        response.setSuccess(success);
        return response;
    }

    public void setGyuid(String gyuid) {
        this.gyuid = gyuid;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "GYResponse{" +
                "gyuid='" + gyuid + '\'' +
                ", reqId='" + reqId + '\'' +
                ", success=" + success +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
