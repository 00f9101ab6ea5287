package com.tencent.qcloud.timchat.presentation.viewfeatures;

/**
 * 初始化视图
 */
public interface InitView {
    /**
     * 初始化成功
     */
    void success();

    /**
     * 初始化失败
     *
     * @param code
     * @param errInfo
     */
    void error(int code, String errInfo);
}
