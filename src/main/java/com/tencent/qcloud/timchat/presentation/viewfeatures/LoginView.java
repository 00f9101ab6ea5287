package com.tencent.qcloud.timchat.presentation.viewfeatures;

import com.tencent.qcloud.timchat.timevent.ImLoginStatusEvent;

/**
 * 登录视图
 */
public interface LoginView {
    /**
     * 登录结果
     *
     * @param timEvent
     */
    void onLoginComplete(ImLoginStatusEvent timEvent);
}
