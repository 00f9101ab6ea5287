package com.tencent.qcloud.timchat.presentation.viewfeatures;

/**
 * 联系人视图
 */
public interface ContactView {
    /**
     * 刷新界面
     */
    void refresh();
}
