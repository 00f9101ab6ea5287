package com.getui.gysdk;

import android.content.Context;

/**
 * dispatchResponse picks the method by code. onSuccess can receive success=false and onFailure can
 * receive success=true, so read getCode and isSuccess as well.
 */
public interface GYListener {
    /**
     * 初始化回调
     *
     * @param context 应用上下文
     * @param success 初始化是否成功，true:成功  false:失败
     */
    void onInitialized(Context context, boolean success);

    /**
     * 请求成功的回调
     *
     * @param context  应用上下文
     * @param response 成功回调的结果信息
     */
    void onSuccess(Context context, GYResponse response);

    /**
     * 请求失败的回调
     *
     * @param context  应用上下文
     * @param response 失败回调的结果信息
     */
    void onFailure(Context context, GYResponse response);

    /**
     * 消息回调
     *
     * @param context 应用上下文
     * @param message 消息内容
     */
    void onMessage(Context context, String message);

    /**
     * 请求发生异常的回调
     *
     * @param context  应用上下文
     * @param response 异常回调的结果信息
     */
    void onError(Context context, GYResponse response);
}
