package com.tencent.qcloud.timchat.presentation.viewfeatures;

/**
 * 会话列表视图
 */
public interface ConversationView {
    /**
     * 刷新会话列表
     */
    void refresh();
}
